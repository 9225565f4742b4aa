/*
 * Only onScrollStateChanged touches the loader, and onScrolled just forwards the event. The two
 * flags choose which moving states pause loading.
 */
package al.eng.interfaces;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Universal-Image-Loader's PauseOnScrollListener for RecyclerView: pauses the loader while the
 * list is dragged or flung, resumes it when idle, and forwards every event to an optional listener.
 */
public class PauseOnScrollListenerRV extends RecyclerView.OnScrollListener {

    private final ImageLoader imageLoader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final RecyclerView.OnScrollListener externalListener;

    public PauseOnScrollListenerRV(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        // With no external listener, events are handled for the loader only.
        this(imageLoader, pauseOnScroll, pauseOnFling, null);
    }

    public PauseOnScrollListenerRV(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
                                   RecyclerView.OnScrollListener customListener) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = customListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // With pauseOnScroll false and pauseOnFling true, images keep loading during a drag and
        // pause on a fling. IDLE resumes the loader whatever the flags are.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) imageLoader.pause();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) imageLoader.pause();
                break;
        }
        // The external listener is called after the loader is updated, for every state, including
        // ones the switch ignores.
        if (externalListener != null) externalListener.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (externalListener != null) externalListener.onScrolled(recyclerView, dx, dy);
    }
}
