/*
 * Shows text in a popup drawn as a speech bubble: a rounded rectangle with a triangular leg
 * pointing back at an anchor view. show maps the requested gravity to a leg orientation, hands
 * that orientation and an offset along the edge to the inner layout, then places the window
 * relative to the anchor's screen location. Calling show while the popup is open dismisses it
 * instead. The inner layout builds the bubble path on every draw, paints it once with the shadow
 * paint, then again with the gradient fill paint scaled slightly inward. The setters write
 * straight into the inner layout's fields or its fill paint.
 */
package garlavel.snowplayerhd.customwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garlavel.snowplayerhd.R;

public class BubblePopupWindow extends PopupWindow{

    private Context context;
    private TextView contentTextView;
    private BubbleRelativeLayout bubbleRelativeLayout;

    /**
     * The popup and its background are transparent, so only the shape drawn by the inner layout is
     * visible. Turning clipping off lets the window extend past the screen edges when it is placed
     * with raw coordinates.
     */
    public BubblePopupWindow(Context context) {
        this.context = context;
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setClippingEnabled(false);

        bubbleRelativeLayout = new BubbleRelativeLayout(context);
        bubbleRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        contentTextView = new TextView(context);
        // This padding on the text is added to the layout's own padding set in init, so the text
        // sits inside the inset rounded rectangle.
        contentTextView.setPadding(30, 30, 30, 30);
        bubbleRelativeLayout.addView(contentTextView);
        this.setContentView(bubbleRelativeLayout);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public  void setParam(int width,int height){
        this.setWidth(width);
        this.setHeight(height);
    }

    public void show(View anchor){
        // Default placement is above the anchor, with the leg centred on the bubble's width;
        // computing the width runs a measure pass on the content.
        show(anchor,Gravity.TOP,getMeasuredWidth()/2);
    }

    public void show(View anchor, int gravity){
        // A leg on the left or right edge sits at half the bubble's height.
        show(anchor,gravity,gravity==Gravity.LEFT||gravity==Gravity.RIGHT?getMeasureHeight()/2:getMeasuredWidth()/2);
    }

    public void show(View anchor,int gravity,float offset){
        // An empty or null text shows nothing and leaves the popup state unchanged.
        if(contentTextView.getText()==null||contentTextView.getText().equals("")){
            return;
        }

        // The leg direction stays LEFT when gravity is not one of the four handled values; the
        // positioning switch below has no default either, so no window is shown in that case.
        BubbleLegOrientation direction=BubbleLegOrientation.LEFT;
        if(!isShowing()){
            // The leg points from the bubble back towards the anchor
            switch (gravity){
                case Gravity.TOP :
                    direction = BubbleLegOrientation.BOTTOM;
                    break;
                case Gravity.BOTTOM :
                    direction = BubbleLegOrientation.TOP;
                    break;
                case Gravity.LEFT :
                    direction = BubbleLegOrientation.RIGHT;
                    break;
                case Gravity.RIGHT :
                    direction = BubbleLegOrientation.LEFT;
                    break;
            }
            // The offset is in pixels along the edge that carries the leg, and is clamped when the
            // shape is drawn.
            bubbleRelativeLayout.setBubbleParams(direction,offset);

            int[] viewLocation=new int[2];
            anchor.getLocationOnScreen(viewLocation);
            switch (gravity){
                case Gravity.TOP :
                    // Gravity.NO_GRAVITY takes x and y as screen coordinates. Subtracting the bubble's
                    // height puts its bottom at the anchor's top.
                    showAtLocation(anchor,Gravity.NO_GRAVITY,viewLocation[0], viewLocation[1]-getMeasureHeight());
                    break;
                case Gravity.BOTTOM :
                    // Shows the bubble below the anchor, aligned to the anchor's left edge.
                    showAsDropDown(anchor);
                    break;
                case Gravity.LEFT :
                    // The bubble's right edge meets the anchor's left edge, and it is raised by
                    // half the anchor's height; for an anchor at y 200 that is 40 tall, y is 180.
                    showAtLocation(anchor,Gravity.NO_GRAVITY,viewLocation[0]-getMeasuredWidth(),viewLocation[1]-anchor.getHeight()/2);
                    break;
                case Gravity.RIGHT :
                    // The bubble starts at the anchor's right edge, with the same vertical shift
                    // as the left case.
                    showAtLocation(anchor,Gravity.NO_GRAVITY,viewLocation[0]+anchor.getWidth(),viewLocation[1]-anchor.getHeight()/2);
                    break;
            }
        }else{
            dismiss();
        }
    }

    public int getMeasureHeight(){
        // Each call measures the content again with an unspecified size, so the result is the size
        // the content asks for, whether or not the popup is showing.
        this.getContentView().measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        return this.getContentView().getMeasuredHeight();
    }

    public int getMeasuredWidth(){
        this.getContentView().measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        return this.getContentView().getMeasuredWidth();
    }

    public void setText(CharSequence text){
        contentTextView.setText(text);
    }

    public void setTextColor(int color){
        contentTextView.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors){
        contentTextView.setTextColor(colors);
    }

    public void setBackgroundColor(int color){
        bubbleRelativeLayout.background_start_color=color;
        bubbleRelativeLayout.background_end_color=color;
        // The gradient runs vertically from y 0 to y 200 in canvas coordinates; with the same
        // color at both ends, the fill is solid.
        bubbleRelativeLayout.mFillPaint.setShader(new LinearGradient(100, 0, 100, 200, color, color, Shader.TileMode.CLAMP));
    }

    public void setBackgroundColor(int start_color,int end_color){
        bubbleRelativeLayout.background_start_color=start_color;
        bubbleRelativeLayout.background_end_color=end_color;
        // CLAMP keeps the end color beyond y 200, so in a 300-pixel-tall bubble the lowest 100
        // pixels are solid end_color.
        bubbleRelativeLayout.mFillPaint.setShader(new LinearGradient(100, 0, 100, 200, start_color, end_color, Shader.TileMode.CLAMP));
    }

    public void setPadding(int padding){
        contentTextView.setPadding(padding,padding,padding,padding);
        contentTextView.setBackground(contentTextView.getBackground());
    }

    public void setLegHalfBase(int leg_half_base){
        bubbleRelativeLayout.leg_half_base=leg_half_base;
    }

    public void setStrokeWidth(float stroke_width){
        bubbleRelativeLayout.stroke_width=stroke_width;
    }

    public void setCornerRadius(float corner_radius){
        bubbleRelativeLayout.corner_radius=corner_radius;
    }

    public void setShadowColor(int shadow_color){
        bubbleRelativeLayout.shadow_color=shadow_color;
    }

    public void setMinLegDistance(int min_leg_distance){
        bubbleRelativeLayout.min_leg_distance=min_leg_distance;
    }

    /**
     * Draws the bubble behind its children. The popup reads and writes its package-level fields
     * directly.
     */
    private class BubbleRelativeLayout extends RelativeLayout {

        int padding=30;
        int leg_half_base=30;
        float stroke_width=2f;
        float corner_radius=8f;
        int shadow_color=Color.argb(100, 0, 0, 0);
        /**
         * Evaluated once, when the field initialisers run: 30 plus 30 gives 60. Later changes to
         * padding or leg_half_base do not change it.
         */
        float min_leg_distance=padding+leg_half_base;
        int background_start_color=Color.WHITE;
        int background_end_color=Color.WHITE;

        public BubbleRelativeLayout(Context context) {
            this(context, null);
        }

        public BubbleRelativeLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context, attrs);
        }

        private Paint mFillPaint = null;

        private void init(Context context, AttributeSet attrs) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TypedArray arr = null;
            if (attrs != null) {
                // Only reached when attributes are passed in; the popup's constructor passes null,
                // so the defaults above apply there.
                arr = context.obtainStyledAttributes(attrs, R.styleable.bubble);
                try {
                    this.padding = arr.getDimensionPixelSize(R.styleable.bubble_bubblePadding, this.padding);
                    this.shadow_color= arr.getInt(R.styleable.bubble_bubbleShadowColor, this.shadow_color);
                    this.leg_half_base= arr.getDimensionPixelSize(R.styleable.bubble_bubbleLegHalfBase, this.leg_half_base);
                    this.stroke_width= arr.getFloat(R.styleable.bubble_bubbleStrokeWidth, this.stroke_width);
                    this.corner_radius= arr.getFloat(R.styleable.bubble_bubbleCornerRadius, this.corner_radius);
                }
                finally {
                    if (null != arr) {
                        arr.recycle();
                    }
                }
            }

            // mPaint is declared further down, but all field initialisers run before the
            // constructor body, so it is already created here.
            mPaint.setColor(shadow_color);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeCap(Paint.Cap.BUTT);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(stroke_width);
            mPaint.setStrokeJoin(Paint.Join.MITER);
            mPaint.setPathEffect(new CornerPathEffect(this.corner_radius));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Shadow layers on shapes are drawn reliably only in software rendering, hence the
                // software layer.
                setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);
            }

            // The fill paint copies mPaint before the shadow layer is added at the end, so the
            // fill has no shadow of its own and only the first drawing casts one.
            mFillPaint = new Paint(mPaint);
            mFillPaint.setColor(Color.WHITE);
            mFillPaint.setShader(new LinearGradient(100, 0, 100, 200, background_start_color, background_end_color, Shader.TileMode.CLAMP));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, mFillPaint);
            }

            mPaint.setShadowLayer(2f, 2f, 5.0f,shadow_color);

            renderBubbleLegPrototype();
            // Pads the children by the same amount as the rounded rectangle's inset, so the text
            // stays inside the drawn body.
            setPadding(padding, padding, padding, padding);
        }





        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        private final Path mPath = new Path();
        private final Path mBubbleLegPrototype = new Path();
        private final Paint mPaint = new Paint(Paint.DITHER_FLAG);

        private void renderBubbleLegPrototype() {
            mBubbleLegPrototype.moveTo(0, 0);
            // The leg has its tip at the origin and its base 1.5 times padding to the right; with
            // padding 30 the corners are (0,0), (45,-20) and (45,20). It is sized from padding,
            // not leg_half_base.
            mBubbleLegPrototype.lineTo(padding * 1.5f, -padding / 1.5f);
            mBubbleLegPrototype.lineTo(padding * 1.5f,  padding / 1.5f);
            mBubbleLegPrototype.close();
        }

        private float mBubbleLegOffset = 0.75f;
        private BubbleLegOrientation mBubbleOrientation = BubbleLegOrientation.LEFT;

        public void setBubbleParams(BubbleLegOrientation bubbleOrientation,float legOffset) {
            mBubbleLegOffset = legOffset;
            mBubbleOrientation = bubbleOrientation;
        }

        private Matrix renderBubbleLegMatrix(float w, float h) {
            // The offset is kept between min_leg_distance and the edge length minus that value;
            // with w 200 and a distance of 60, an offset of 10 becomes 60 and 180 becomes 140.
            final float bubbleLegOffset = Math.max(mBubbleLegOffset,min_leg_distance);
            float bubbleOffsetX = 0;
            float bubbleOffsetY = 0;
            switch (mBubbleOrientation) {
                case TOP:
                    bubbleOffsetX = bubbleLegOffset;
                    bubbleOffsetX = Math.min(bubbleOffsetX,w-min_leg_distance);
                    bubbleOffsetY = 0;
                    break;
                case RIGHT:
                    bubbleOffsetX = w;
                    bubbleOffsetY = bubbleLegOffset;
                    bubbleOffsetY = Math.min(bubbleOffsetY,h-min_leg_distance);
                    break;
                case BOTTOM:
                    bubbleOffsetX = bubbleLegOffset;
                    bubbleOffsetX = Math.min(bubbleOffsetX,w-min_leg_distance);
                    bubbleOffsetY = h;
                    break;
                default:
                    bubbleOffsetX = 0;
                    bubbleOffsetY = bubbleLegOffset;
                    bubbleOffsetY = Math.min(bubbleOffsetY,h-min_leg_distance);
                    break;
            }

            Matrix matrix = new Matrix();
            // The prototype points left. Rotating by 90, 180 or 270 degrees turns its tip up,
            // right or down, so the base lies inside the body. NONE takes the default branch above
            // and gets no rotation, so it draws like LEFT.
            switch (mBubbleOrientation) {
                case TOP:
                    matrix.postRotate(90);
                    break;
                case RIGHT:
                    matrix.postRotate(180);
                    break;
                case BOTTOM:
                    matrix.postRotate(270);
                    break;
                case LEFT:
                    break;
            }

            // Translation comes after rotation, so the tip lands exactly on the chosen edge point,
            // for example (w, offset) for RIGHT.
            matrix.postTranslate(bubbleOffsetX, bubbleOffsetY);
            return matrix;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float width = canvas.getWidth();
            float height = canvas.getHeight();

            mPath.rewind();
            // The body is inset by padding on all sides, leaving room for the leg, whose tip
            // reaches the view's outer edge.
            mPath.addRoundRect(new RectF(padding, padding, width - padding, height
                    - padding), corner_radius, corner_radius, Path.Direction.CW);
            mPath.addPath(mBubbleLegPrototype,
                    renderBubbleLegMatrix(width, height));
            // The first pass uses the shadow-colored paint, so the whole outline plus its shadow
            // is painted first.
            canvas.drawPath(mPath, mPaint);

            // Scaling about the centre shrinks the fill by stroke_width in total; with width 200
            // and stroke 2, the factor is 0.99, leaving a 1-pixel border of the first pass on each
            // side.
            canvas.scale((width - stroke_width) / width, (height - stroke_width) / height, width / 2, height / 2);
            canvas.drawPath(mPath, mFillPaint);
        }

    }



    /**
     * show never chooses NONE; it is reached only through setBubbleParams, and it draws like LEFT.
     */
    public enum BubbleLegOrientation {
        TOP,
        LEFT,
        RIGHT,
        BOTTOM,
        NONE;

        private BubbleLegOrientation() {
        }
    }

}
