package unnamed;

import java.util.TimerTask;

/**
 * The one-second clock of TankCanvas: the timer adds one to count each second, and the paint code
 * resets count and waits until it reaches 1 or 2.
 */
class Ticker extends TimerTask {
	volatile int count;

	public void run() {
		count++;
	}
}
