package jobs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: the backend stand-in, then the app under Robolectric as Android starts it (GSApplication, then the
 * launcher FirstPageActivity, or a host-started screen by an explicit Intent). See StartScreen and the README.
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
