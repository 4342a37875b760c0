/**
 * remaining() holds at durationMs while held and counts down only after countDown(), so start()
 * followed by countDown() begins a fresh countdown. It never goes below 0.
 */
public class Timer
{
	public long durationMs;
	private long deadline;
	private long heldSince;
	public boolean held;
	public Timer(final long durationMs) {
      this.durationMs = durationMs;
      this.start();
	}

	public final void start() {
	   final long currentTimeMillis = System.currentTimeMillis();
	   this.held = true;
	   this.heldSince = currentTimeMillis;
	   this.deadline = currentTimeMillis;
	}

	/**
	 * A deadline of 0 puts the end far in the past, so remaining() returns 0.
	 */
	public final void reset() {
	   this.deadline = 0L;
	}

	public final long remaining() {
	   final long currentTimeMillis = System.currentTimeMillis();
	   final long n;
	   // For example, with start and countDown both at time t and durationMs 1000, remaining is 700 at
	   // t + 300.
	   if ((n = this.deadline + this.durationMs - currentTimeMillis + ((this.held) ? (currentTimeMillis - this.heldSince) : 0L)) > 0L) {
	      return n;
	   }
	   return 0L;
	}

	public final void countDown() {
	    if (this.held) {
	        this.held = false;
	        this.deadline += System.currentTimeMillis() - this.heldSince;
	    }
	}

	/**
	 * Holding freezes remaining() at its current value until the next countDown.
	 */
	public final void hold() {
	      if (!this.held) {
	          this.held = true;
	          this.heldSince = System.currentTimeMillis();
	      }
	}
}
