/*
 * The start command's program: it starts the server stand-in, then the app from its launcher
 * intent under Robolectric (through Device), prints each screen, and reads the user's actions
 * from standard input, one a line:
 *   tap <id name or text>      type <id name or hint> <text>      back
 *   wait <seconds>             js <bridge method> [arguments...]  screen      quit
 * The app's own exit (for example the exit dialog) ends the program.
 */
package host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.SdkServer;

public class AppHost {

    /**
     * The program's exit status follows the single JUnit run: 0 when Session passed or the user
     * quit, otherwise 1 after the failure traces have been printed.
     */
    public static void main(String[] args) throws Exception {
        TlsWarmUp.warm();
        // Session runs through JUnit so that its RobolectricTestRunner builds the Android
        // environment; a plain main method would have none.
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        /**
         * Starts the server once, before run(), so the app's first requests during launch already
         * reach it.
         */
        @BeforeClass
        public static void server() throws Exception {
            SdkServer.start();
        }

        @Test
        public void run() throws Exception {
            Device device = new Device();
            // Every activity the app starts prints its screen as soon as it opens, not only after
            // each command.
            device.printScreens = true;
            // Two seconds let startup settle before the first screen is printed.
            device.launch().settle(2000);
            System.out.print(device.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                // With a limit of 3, the text of a type command keeps its spaces: "type username
                // my name" gives "type", "username" and "my name".
                String[] words = line.trim().split("\\s+", 3);
                // An empty line trims to "", which splits to a single empty word, so blank lines
                // and lines starting with # are skipped without echo.
                if (words[0].isEmpty() || words[0].startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                try {
                    switch (words[0]) {
                        case "quit":
                            // Returning ends the test normally, so main exits with status 0.
                            return;
                        case "tap":
                            // Takes the whole rest of the line after "tap", so targets that
                            // contain spaces work. A bare "tap" throws an index error here, and
                            // the catch below reports it.
                            device.tap(line.trim().substring(4).trim());
                            break;
                        case "type":
                            device.type(words[1], words.length > 2 ? words[2] : "");
                            break;
                        case "back":
                            device.back();
                            break;
                        case "wait":
                            // Seconds may be fractional: "wait 1.5" settles 1500 ms.
                            device.settle((long) (Double.parseDouble(words[1]) * 1000));
                            break;
                        case "js": {
                            // This split has no limit, so each further word goes to the bridge
                            // method as its own string argument.
                            String[] call = line.trim().split("\\s+");
                            Object result = Device.call(device.gameBridge(), call[1], Arrays.copyOfRange(call, 2, call.length));
                            if (result != null) {
                                System.out.println("JS." + call[1] + " returned " + result);
                            }
                            break;
                        }
                        // Does nothing itself; it falls through to the settle and the printed
                        // screen below.
                        case "screen":
                            break;
                        default:
                            System.out.println("unknown action " + words[0]);
                            // An unknown word skips the settle and the screen print, so the app's
                            // state is left untouched.
                            continue;
                    }
                    // Gives the app 1.5 s after each action before the screen is printed.
                    device.settle(1500);
                } catch (RuntimeException e) {
                    System.out.println("could not: " + e.getMessage());
                }
                System.out.print(device.screen());
            }
        }
    }
}
