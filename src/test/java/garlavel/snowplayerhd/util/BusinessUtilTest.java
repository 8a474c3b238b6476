/*
 * Checks BusinessUtil with direct calls. userState stores a sign-in answer built from the given
 * attributes and runs checkUserState with a handler that records the posted code. One test maps
 * answers to codes; the other finds the live program in a newest-first guide.
 */
package garlavel.snowplayerhd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class BusinessUtilTest {

    /**
     * Written by the handler in userState; 0 means nothing was posted.
     */
    private int posted;

    /** The code checkUserState posts for a sign-in answer with these attributes, 0 for none. */
    private int userState(String attributes) {
        assertTrue(BusinessUtil.saveUserInfo("<result " + attributes + "><channel id=\"3f9a1c2e\"/></result>"));
        posted = 0;
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            posted = msg.what;
            return true;
        });
        boolean valid = BusinessUtil.checkUserState(handler);
        // Idling runs the posted message, so posted is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // checkUserState must return true exactly when no code is posted.
        assertEquals(valid, posted == 0);
        return posted;
    }

    @Test
    public void signInAnswersAreToldApartAndUnpaidIsExpired() {
        // Preferences are set first; the stored user id read at the end comes from them.
        GlobalVariable.setSharedPreferences(RuntimeEnvironment.getApplication()
                .getSharedPreferences("garlavel.conf", Context.MODE_PRIVATE));
        assertEquals(101, userState("userid=\"\" expiretime=\"\""));
        assertEquals(103, userState("userid=\"alreadylogined\" expiretime=\"\""));
        assertEquals(102, userState("userid=\"user1\" expiretime=\"\" userflag=\"\""));
        assertEquals(0, userState("userid=\"user1\" expiretime=\"2027-06-30\" remainday=\"3\" userflag=\"110\""));
        assertEquals(0, userState("userid=\"user1\" expiretime=\"0000-00-00\" remainday=\"\" userflag=\"110\""));
        assertEquals("user1", GlobalVariable.getStringConfig("userid"));
    }

    @Test
    public void liveProgramOfANewestFirstGuideIsTheLatestStarted() {
        long now = System.currentTimeMillis() / 1000;
        Channel channel = new Channel("3f9a1c2e", "News 24", "News");
        GlobalVariable.g_currentProgramListCacheMap_guide.put("3f9a1c2e", Arrays.asList(new Program(channel, "Later", now + 3600, ""),
                new Program(channel, "On air", now - 600, ""), new Program(channel, "Earlier", now - 4000, "")));
        // With now = 10,000 s the starts are 13,600, 9,400 and 6,000; the first has not begun, so
        // index 1 is the latest one started.
        assertEquals(1, BusinessUtil.getLiveProgramPosition(channel));
    }
}
