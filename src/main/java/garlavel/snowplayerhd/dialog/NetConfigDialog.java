/*
 * Network settings prompt dialog. It shows a fixed message and a button that opens the system
 * settings screen through the owning activity. Its type decides whether the Back key can close it.
 */
package garlavel.snowplayerhd.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import garlavel.snowplayerhd.R;

public class NetConfigDialog extends Dialog
{
  /**
   * Dialogs of this type ignore the Back key (see onBackPressed); any other type closes normally.
   */
  public static final int NETCONF_TYPPE_ERR = 0;
  public static final int NETCONF_TYPPE_SETTING = 1;
  private Activity m_activity;
  private int m_type;

  public NetConfigDialog(Context context, Activity activity, int type)
  {
    super(context);
    this.m_activity = activity;
    this.m_type = type;
  }

  public void onBackPressed()
  {
    // Back is swallowed for the error type so the prompt stays on screen until settings are
    // opened.
    if (this.m_type == NETCONF_TYPPE_ERR)
      return;
    super.onBackPressed();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // This must run before setContentView, because the platform throws if a window feature is
    // requested after the content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_netconfig);
    setCancelable(true);
    // Touches outside never dismiss it, while setCancelable(true) still lets Back cancel it unless
    // onBackPressed blocks it.
    setCanceledOnTouchOutside(false);
    TextView textView = (TextView)findViewById(R.id.text_netconfig);
    if (this.m_type == NETCONF_TYPPE_ERR)
      textView.setText(this.m_activity.getResources().getString(R.string.net_config_text));
    else
      textView.setText(this.m_activity.getResources().getString(R.string.net_config_text));
    textView.setFocusable(false);
    ((Button)findViewById(R.id.settingBtn_netconfig)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // The activity passed in, not the dialog context, starts the settings screen. If starting
        // it fails, the exception is swallowed and the dialog stays open.
        try
        {
          Intent intent = new Intent("android.settings.SETTINGS");
          NetConfigDialog.this.m_activity.startActivity(intent);
          return;
        }
        catch (Exception e)
        {
        }
      }
    });
  }
}
