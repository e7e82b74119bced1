/*
 * Plays one rhythm on the vibrator in a loop until the thread is interrupted, with the rhythm
 * chosen by the mode given at construction. Because mode does not change, only the branch whose
 * number equals it runs, and a mode outside 1 to 7 logs and returns at once. Each loop sleeps
 * about as long as its pulses so the patterns do not overlap. An interrupt either makes sleep
 * throw, which the final catch absorbs, or is seen by the loop test.
 */
package fr.quavevik.deluxe;

import android.os.Vibrator;
import android.util.Log;

public class VibrateManager extends Thread {

    int mode;
    Vibrator vibrator;

    public VibrateManager(Vibrator vibrator, int pMode) {
        this.vibrator = vibrator;
        this.mode = pMode;
    }

    public void run() {
        Log.d("Entre mode ", "" + mode);
        try {
            if (mode == 1) {
                while (!isInterrupted()) {
                    // A 1000 ms pulse followed by a 1000 ms sleep starts each pulse as the last
                    // one ends, which gives steady vibration.
                    vibrator.vibrate(1000);
                    Thread.sleep(1000);
                }
            }
            if (mode == 2) {
                while (!isInterrupted()) {
                    // A pattern alternates wait and on times, and -1 means no repeat: 0 wait, 500
                    // on, 500 off, 500 on and 500 off make 2000 ms, which matches the sleep.
                    vibrator.vibrate(new long[] { 0, 500, 500, 500, 500 }, -1);
                    Thread.sleep(2000);
                }
            }
            if (mode == 3) {
                while (!isInterrupted()) {
                    // 0 wait, 5000 on and 1000 off make the 6000 ms slept.
                    vibrator.vibrate(new long[] { 0, 5000, 1000 }, -1);
                    Thread.sleep(6000);
                }
            }
            if (mode == 4) {
                while (!isInterrupted()) {
                    // 250 on and 1000 off make the 1250 ms sleep.
                    vibrator.vibrate(new long[] { 0, 250, 1000 }, -1);
                    Thread.sleep(1250);
                }
            }
            // Croissant
            if (mode == 5) {
                // The pulse grows by 50 ms each loop, and the sleep of twice the pulse leaves an
                // equal quiet gap: 0 ms, then 50 on within 100 ms, then 100 on within 200 ms.
                int longueur = 0;
                while (!isInterrupted()) {
                    vibrator.vibrate(longueur);
                    Thread.sleep(longueur*2);
                    longueur = longueur + 50;
                }
            }
            if (mode == 6) {
                while (!isInterrupted()) {
                    // 100 ms on and then 100 ms off.
                    vibrator.vibrate(100);
                    Thread.sleep(200);
                }
            }
            if (mode == 7) {
                while (!isInterrupted()) {
                    // There are eighteen pulses, and the sleeps add up to a 12000 ms cycle that
                    // ends with a 3000 ms pause. The interrupt test runs only once per cycle, so
                    // stopping mid-cycle relies on sleep throwing.
                    vibrator.vibrate(300);
                    Thread.sleep(400);
                    vibrator.vibrate(300);
                    Thread.sleep(900);
                    vibrator.vibrate(200);
                    Thread.sleep(400);
                    vibrator.vibrate(200);
                    Thread.sleep(400);
                    vibrator.vibrate(200);
                    Thread.sleep(500);
                    vibrator.vibrate(200);
                    Thread.sleep(800);
                    vibrator.vibrate(200);
                    Thread.sleep(400);
                    vibrator.vibrate(200);
                    Thread.sleep(400);
                    vibrator.vibrate(200);
                    Thread.sleep(600);
                    vibrator.vibrate(200);
                    Thread.sleep(800);
                    vibrator.vibrate(200);
                    Thread.sleep(400);
                    vibrator.vibrate(200);
                    Thread.sleep(400);
                    vibrator.vibrate(200);
                    Thread.sleep(500);
                    vibrator.vibrate(200);
                    Thread.sleep(600);
                    vibrator.vibrate(200);
                    Thread.sleep(400);
                    vibrator.vibrate(200);
                    Thread.sleep(400);
                    vibrator.vibrate(250);
                    Thread.sleep(700);
                    vibrator.vibrate(200);
                    Thread.sleep(3000);
                }
            }
        } catch (Exception e) {
        }
    }
}
