/*
 * The example: does React Native's part for the calls in the file that -Dcalls names, one bridge
 * call a line ("sms FROM TEXT" delivers an SMS), and prints what each call answers.
 */
package ir.norvedex.seller.sms;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NorvedexSmsExample {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("sms ")) {
                String[] words = line.split(" ", 3);
                host.sms(null, words[1], words[2]);
                System.out.println("delivered; tasks run so far: " + host.tasksRun());
            } else {
                System.out.println(host.call(line));
            }
        }
        host.close();
    }
}
