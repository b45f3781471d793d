/*
 * Timer task that asks its canvas to repaint on each tick.
 */
import java.util.TimerTask;

public final class CanvasRepaintTask extends TimerTask {
    private BaseCanvas canvas;

    public CanvasRepaintTask(BaseCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public final void run() {
        canvas.repaint();
    }
}
