import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Rules of Timer and Animation that every moving, firing and dying sprite rests on (plain class loader). */
public class TimingTest {

    static Animation anim(int loops, long... times) {
        Trigger[] frames = new Trigger[times.length];
        for (int i = 0; i < times.length; i++) {
            frames[i] = new Trigger(0, 0, 0, times[i], "", new SpriteGroup[0]);
        }
        return new Animation(frames, "a", "", loops, 0, new SpriteGroup[0], null);
    }

    /** Polls update() for ms and returns the frames it passed through, with the time each was entered. */
    static List<long[]> play(Animation a, long ms) {
        List<long[]> seen = new ArrayList<>();
        long start = System.currentTimeMillis();
        seen.add(new long[] {a.getFrameIndex(), start});
        while (System.currentTimeMillis() - start < ms) {
            a.update();
            if (a.getFrameIndex() != seen.get(seen.size() - 1)[0]) {
                seen.add(new long[] {a.getFrameIndex(), System.currentTimeMillis()});
            }
            GameDriver.sleep(2);
        }
        return seen;
    }

    static long[] frames(List<long[]> seen) {
        return seen.stream().mapToLong(s -> s[0]).toArray();
    }

    /** Timer: holds its time while held, counts down only after countDown(), freezes again on hold(). */
    @Test
    public void timerCountsDownOnlyWhenNotHeld() {
        Timer t = new Timer(2000);
        GameDriver.sleep(80);
        assertEquals("a started timer holds its time", 2000, t.remaining());
        t.countDown();
        GameDriver.sleep(100);
        long r = t.remaining();
        assertTrue("counts down after countDown: " + r, r <= 1900 && r > 0);
        t.hold();
        long held = t.remaining();
        assertTrue("hold keeps the time left", Math.abs(held - r) < 30);
        GameDriver.sleep(150);
        assertEquals("hold freezes the countdown", held, t.remaining());
        t.countDown();
        assertTrue("time spent held is not counted", t.remaining() >= held - 40);
        t.reset();
        assertEquals(0, t.remaining());
        Timer shortOne = new Timer(40);
        shortOne.countDown();
        GameDriver.sleep(120);
        assertEquals("never below 0", 0, shortOne.remaining());
        shortOne.start();
        shortOne.countDown();
        assertTrue("start + countDown begins a fresh countdown", shortOne.remaining() > 20);
    }

    /** Animation: frozen until countDown(), then each frame lasts its own time; loops -1 wraps for ever, loops n plays n passes, loops 0 never moves. */
    @Test
    public void animationPlaysFramesOnTheirTimesAndLoops() {
        Animation a = anim(-1, 40, 500, 40);
        GameDriver.sleep(120);
        a.update();
        assertEquals("a new animation is frozen", 0, a.getFrameIndex());
        a.countDown();
        List<long[]> seen = play(a, 900);
        long[] order = frames(seen);
        assertTrue("plays 0,1,2 and wraps to 0: " + java.util.Arrays.toString(order),
                order.length >= 4 && order[0] == 0 && order[1] == 1 && order[2] == 2 && order[3] == 0);
        long inFrame0 = seen.get(1)[1] - seen.get(0)[1], inFrame1 = seen.get(2)[1] - seen.get(1)[1];
        assertTrue("frame 0 lasts its own 40 ms, not 500: " + inFrame0, inFrame0 < 400);
        assertTrue("frame 1 lasts its 500 ms: " + inFrame1, inFrame1 >= 450);

        Animation twice = anim(2, 30, 30);
        twice.countDown();
        assertArrayEquals("loops 2: two passes, then it stops on frame 0",
                new long[] {0, 1, 0, 1, 0}, frames(play(twice, 600)));

        Animation never = anim(0, 30, 30);
        never.countDown();
        assertArrayEquals("loops 0 never advances", new long[] {0}, frames(play(never, 150)));
    }

    /** Animation.setFrame: rejects frames outside the sequence and keeps the frozen or playing state. */
    @Test
    public void setFrameChecksTheIndexAndKeepsThePlayState() {
        Animation a = anim(-1, 30, 30, 30);
        for (int bad : new int[] {-1, 3}) {
            try {
                a.setFrame(bad);
                fail("setFrame(" + bad + ") must throw");
            } catch (IllegalArgumentException expected) {
                // out of range
            }
        }
        a.setFrame(1);
        assertArrayEquals("a frozen animation stays frozen", new long[] {1}, frames(play(a, 120)));
        a.countDown();
        a.setFrame(2);
        long[] order = frames(play(a, 200));
        assertTrue("a playing animation plays on from the new frame", order.length > 1 && order[0] == 2 && order[1] == 0);
    }
}
