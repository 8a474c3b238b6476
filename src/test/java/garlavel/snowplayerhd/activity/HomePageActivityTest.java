package garlavel.snowplayerhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.adapter.AChannelProgramsProgramAdapter;
import garlavel.snowplayerhd.customwidget.PreviewPlayer;
import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class HomePageActivityTest {

    @Test
    public void groupTabsTilesLivePreviewAndProgramTable() throws Exception {
        AppHost host = AppHost.atHomePage(System.out, "user1", "Passw0rd1");
        HomePageActivity home = (HomePageActivity) host.current();
        assertNotNull(((ImageView) host.find("logo_item_channelgroup_channel")).getDrawable());

        // Another group rebuilds the tiles.
        host.tap("Entertainment");
        assertNotNull(host.find("201.Cinema One"));
        assertNull(host.find("101.News 24"));
        host.tap("News");

        // Tiles are laid out whole, inside the row.
        ViewGroup tiles = home.findViewById(R.id.channels_indicator_layout_homepage);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            assertEquals(tiles.getChildAt(i).getMeasuredHeight(), tiles.getChildAt(i).getHeight());
            assertTrue(tiles.getChildAt(i).getRight() <= tiles.getWidth() - tiles.getPaddingRight());
        }

        // A tile plays live: the engine's events end the loading screen and move the time line.
        // The program table of a tile tapped before it, still loading then, does not replace its own.
        GlobalVariable.g_programMapCacheMap.clear();
        host.tap("102.World Report");
        host.tap("101.News 24");
        PreviewPlayer player = home.getPreviewPlayer();
        TextView time = (TextView) home.findViewById(R.id.play_time_previewplayer);
        assertTrue(host.runUntil(() -> player.getStatus() == 2, 40000));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.medialplayer_screen_loading).getVisibility());
        String shown = time.getText().toString();
        assertTrue(host.runUntil(() -> !time.getText().toString().equals(shown), 5000));

        // The channel's program table: 27 days back, today, 2 days ahead.
        ListView dates = (ListView) home.findViewById(R.id.date_list_homepage);
        assertEquals(30, dates.getCount());

        // A finished program plays back from its start.
        String yesterday = LocalDate.now(ZoneId.of("Asia/Tokyo")).minusDays(1).toString();
        host.tap("Yesterday");
        host.tap("News Review");
        assertEquals(2, player.getViewType());
        assertTrue(host.runUntil(() -> player.getStatus() == 2, 40000));
        assertTrue(time.getText().toString(), time.getText().toString().startsWith(yesterday + " 14:0"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.vodText_previewplayer).getVisibility());

        // The program on air plays live.
        host.tap("Today");
        ListView programs = (ListView) home.findViewById(R.id.program_list_homepage);
        int onAir = ((AChannelProgramsProgramAdapter) programs.getAdapter()).getLivingProgramPosition();
        String today = LocalDate.now(ZoneId.of("Asia/Tokyo")).toString();
        // On a newest-first day whose programs have all started, the first is on air; none started, none is.
        long now = System.currentTimeMillis() / 1000;
        Channel channel = new Channel("3f9a1c2e", "101.News 24", "News");
        assertEquals(0, new AChannelProgramsProgramAdapter(today, Arrays.asList(new Program(channel, "B", now - 60, ""),
                new Program(channel, "A", now - 3600, ""))).getLivingProgramPosition());
        assertEquals(-1, new AChannelProgramsProgramAdapter(today, Arrays.asList(new Program(channel, "B", now + 3600, ""),
                new Program(channel, "A", now + 60, ""))).getLivingProgramPosition());
        Map<String, List<Program>> table = GlobalVariable.g_programMapCacheMap.get("3f9a1c2e");
        host.tap(table.get(today).get(onAir).getTitle());
        assertEquals(1, player.getViewType());
        assertTrue(host.runUntil(() -> player.getStatus() == 2, 40000));
        assertEquals(View.GONE, home.findViewById(R.id.vodText_previewplayer).getVisibility());

        // A program still to come plays nothing here.
        host.tap("Tomorrow");
        host.tap("Evening News");
        host.run(500);
        assertEquals(1, player.getViewType());
        assertEquals(2, player.getStatus());
    }
}
