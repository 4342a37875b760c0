/**
 * remaining() holds at durationMs while running and counts down only after pause(), so start()
 * followed by pause() begins a fresh countdown. It never goes below 0.
 */
public class Timer
{
	public long durationMs;
	private long deadline;
	private long startedAt;
	public boolean running;
	public Timer(final long durationMs) {
      this.durationMs = durationMs;
      this.start();
	}

	public final void start() {
	   final long currentTimeMillis = System.currentTimeMillis();
	   this.running = true;
	   this.startedAt = currentTimeMillis;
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
	   // For example, with start and pause both at time t and durationMs 1000, remaining is 700 at
	   // t + 300.
	   if ((n = this.deadline + this.durationMs - currentTimeMillis + ((this.running) ? (currentTimeMillis - this.startedAt) : 0L)) > 0L) {
	      return n;
	   }
	   return 0L;
	}

	public final void pause() {
	    if (this.running) {
	        this.running = false;
	        this.deadline += System.currentTimeMillis() - this.startedAt;
	    }
	}

	/**
	 * Resuming freezes remaining() at its current value until the next pause.
	 */
	public final void resume() {
	      if (!this.running) {
	          this.running = true;
	          this.startedAt = System.currentTimeMillis();
	      }
	}
}
