package garlavel.snowplayerhd.listener;

/**
 * preview event listener
 */
public interface PreviewPlayerListener {
	/**
	 * event when rotating from origal to fullscreen,before rotate
	 */
	void fullSizeBefore();

	/**
	 * event when rotating from origal to fullscreen,after rotate
	 */
	void fullSizeAfter();
	
	/**
	 * event when rotating from origal to maxscreen,before rotate
	 */
	void maxSizeBefore();

	/**
	 * event when rotating from origal to maxscreen,after rotate
	 */
	void maxSizeAfter();
	
	/**
	 * event when rotating from fullscreen or maxscreen to origal,before rotate
	 */
	void origalSizeBefore();
	
	/**
	 * event when rotating from fullscreen or maxscreen to origal,after rotate
	 */
	void origalSizeAfter();
	
}
