package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Background work ends on real threads; this runs the main looper until a condition holds. */
public final class Wait {
	private Wait() {
	}

	/** Waits for a value that isn't null. */
	public static <T> T untilValue(Supplier<T> value) {
		Object[] got = new Object[1];
		// A lambda can't assign a local, so the value goes through this one-element array.
		until(() -> (got[0] = value.get()) != null);
		@SuppressWarnings("unchecked")
		T t = (T) got[0];
		return t;
	}

	public static void until(BooleanSupplier condition) {
		// Gives up after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				// Sleeps so work on real threads can finish, then runs whatever that work posted
				// to the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
