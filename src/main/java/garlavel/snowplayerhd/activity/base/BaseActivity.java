/*
 * Base for the app's activities: on creation it reads the serialized "torrent" extra into mTorrent
 * and registers itself with AppManager, and it exposes that value and a navigation bar item id
 * that stays -1 unless a subclass sets it.
 */
package garlavel.snowplayerhd.activity.base;

import android.app.Activity;
import android.os.Bundle;

import garlavel.p2p.torrent;
import garlavel.snowplayerhd.manager.AppManager;

/**
 * APP BaseActivity.
 * Usually each activity inherits this.
 */
public class BaseActivity extends Activity {

    public static final String TAG = BaseActivity.class.getName();

    public int navigationBarItem = -1;   // navigation bar item id

    public torrent mTorrent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTorrent = (torrent) getIntent().getSerializableExtra("torrent");
        AppManager.addActivity(this);
    }

    public torrent getTorrent() {
        return mTorrent;
    }

    public int getNavigationBarItem() {
        return navigationBarItem;
    }
}
