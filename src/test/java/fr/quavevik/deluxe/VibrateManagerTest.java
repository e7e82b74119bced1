/*
 * Starts a VibrateManager for each mode from 1 to 7 against the shadow vibrator. It waits until
 * that mode's pattern or one-shot duration appears, then interrupts the manager and checks that
 * the thread ends.
 */
package fr.quavevik.deluxe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibrateManagerTest {

    @Test
    public void eachModePlaysItsPatternUntilInterrupted() throws InterruptedException {
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        ShadowVibrator shadow = shadowOf(vibrator);
        // Modes 2 to 4 play patterns; the others one-shot pulses, mode 5 growing by 50 ms each time.
        long[][] patterns = { null, { 0, 500, 500, 500, 500 }, { 0, 5000, 1000 }, { 0, 250, 1000 }, null, null, null };
        long[] pulses = { 1000, 0, 0, 0, 150, 100, 300 };
        for (int mode = 1; mode <= 7; mode++) {
            // The shadow's state is static, so it is cleared for each mode; otherwise the previous
            // mode's value could satisfy the wait.
            ShadowVibrator.reset();
            VibrateManager manager = new VibrateManager(vibrator, mode);
            manager.start();
            // Tables are indexed from 0. For example, mode 3 reads patterns[2], { 0, 5000, 1000 },
            // and its pulse entry 0 is never checked.
            long[] pattern = patterns[mode - 1];
            long pulse = pulses[mode - 1];
            // The lambda can only use effectively final values, hence the copies in pattern and
            // pulse.
            MainActivityTest.await(() -> pattern != null
                    ? Arrays.equals(pattern, shadow.getPattern()) : shadow.getMilliseconds() == pulse);
            // Interrupting is how a manager is stopped; assertStopped then joins it for up to 2 s.
            manager.interrupt();
            MainActivityTest.assertStopped(manager);
        }
    }
}
