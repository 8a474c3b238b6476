package garlavel.snowplayerhd;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: the app from its launcher under Robolectric, driven by a person's input
 * lines from standard input or the file named by -Dstart.input:
 * tap ID-NAME|TEXT, type ID-NAME TEXT, back, wait MS, show, shot FILE.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(System.out);
        host.launch();
        host.run(3000);
        host.show();
        String file = System.getProperty("start.input", "/dev/stdin");
        try (BufferedReader in = new BufferedReader(file.equals("/dev/stdin")
                ? new InputStreamReader(System.in) : new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split(" ", 3);
                System.out.println("> " + line.trim());
                switch (words[0]) {
                    case "tap":
                        host.tap(line.trim().substring(4).trim());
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
        }
        host.run(1000);
        host.show();
    }
}
