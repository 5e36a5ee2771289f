package telrelia.com.recoverdocuments.Activitics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as its launcher does, lets the splash's 3 s timer open Scanner and prints the
 * text of each control that Scanner shows. Run it with the start command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScanner {

    @Test
    public void show() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Scanner scanner = Robolectric.buildActivity(Scanner.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        print(scanner.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
