package garlavel.snowplayerhd;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: the app from its launcher under Robolectric, driven by a person's input
 * lines from standard input or the file named by -Dstart.input:
 * tap ID-NAME|TEXT, swipe ID-NAME|TEXT DX DY, type ID-NAME TEXT, back, wait MS, show, shot FILE.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class StartExample {

    private static final String END = "\u0000end";

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(System.out);
        host.launch();
        host.run(3000);
        host.show();
        // Input lines arrive on their own thread, so the app runs on while the person thinks.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String file = System.getProperty("start.input", "/dev/stdin");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        for (String line; !END.equals(line = lines.poll()); ) {
            if (line == null) {
                host.run(20);
                continue;
            }
            String[] words = line.split(" ", 3);
            System.out.println("> " + line);
            switch (words[0]) {
                case "tap":
                    host.tap(line.substring(4).trim());
                    host.run(500);
                    break;
                case "swipe":
                    // The target may hold spaces (a text): DX and DY are the last two words.
                    String[] move = line.substring(6).trim().split(" ");
                    String target = String.join(" ", java.util.Arrays.copyOf(move, move.length - 2));
                    host.swipe(target, Integer.parseInt(move[move.length - 2]), Integer.parseInt(move[move.length - 1]));
                    host.run(500);
                    break;
                case "type":
                    host.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "back":
                    host.back();
                    host.run(500);
                    break;
                case "wait":
                    host.run(Long.parseLong(words[1]));
                    break;
                case "show":
                    host.show();
                    break;
                case "shot":
                    host.shot(words[1]);
                    break;
                default:
                    if (!words[0].isEmpty() && !words[0].startsWith("#")) {
                        System.out.println("unknown command: " + words[0]);
                    }
            }
        }
        host.run(1000);
        host.show();
    }
}
