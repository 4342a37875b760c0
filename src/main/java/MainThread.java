/**
 * Runs the GameCanvas loop: each pass restarts the canvas timer, runs key repeat and update,
 * requests a repaint when the canvas is dirty or loading, then sleeps for the time the timer
 * reports as remaining. An interrupted sleep is reported and the loop goes on. The volatile flag
 * lets haltThread stop the loop from another thread.
 */
public final class MainThread implements Runnable {
    private volatile boolean running;
    public final GameCanvas owner;

    public MainThread(GameCanvas owner) {
        this.owner = owner;
        this.running = true;
    }

    private void halt() {
        this.running = false;
    }

    public final void run() {
        while (this.running) {
            GameCanvas.getTimer(this.owner).start();
            GameCanvas.getTimer(this.owner).countDown();
            GameCanvas.runKeyRepeat(this.owner);
            GameCanvas.runUpdate(this.owner);
            if (this.owner.dirty || GameCanvas.isTransitioning(this.owner)) {
                this.owner.repaint();
            }

            try {
                Thread.sleep(GameCanvas.getTimer(this.owner).remaining());
            } catch (InterruptedException e) {
                this.owner.reportError(e, "FrameCanvas.MainThread.run()");
            }
        }
    }

    public static void haltThread(MainThread thread) {
        thread.halt();
    }
}
