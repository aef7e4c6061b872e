/*
 * When the watched view leaves the window, removes its owner's global layout listener and then
 * unregisters itself, so the cleanup runs once per registration. Kind 0 treats the PopupBase
 * target as a FragmentHost and any other kind as a ListenerHost. Both branches do the same work on
 * that host's treeObserver and layoutListener. Attaching does nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class LayoutListenerDetacher implements View.OnAttachStateChangeListener {
    public final byte kind;
    public final PopupBase target;

    public LayoutListenerDetacher(PopupBase target, byte kind) {
        this.kind = kind;
        this.target = target;
    }
    
    private final void handleAttach(View view) {}
    
    private final void handleDetach(View view) {}

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        byte currentKind = this.kind;
        PopupBase popup = target;
        
        switch (currentKind) {
        case 0: {
            FragmentHost host = (FragmentHost) popup;
            ViewTreeObserver observer = host.treeObserver;

            if (observer != null) {
                // A stored observer that is no longer alive cannot take the removal. A fresh one
                // is taken from the view and stored on the host before removing the listener.
                if (!observer.isAlive()) {
                    observer = view.getViewTreeObserver();
                    host.treeObserver = observer;
                }

                observer.removeGlobalOnLayoutListener(host.layoutListener);
            }

            view.removeOnAttachStateChangeListener(this);
            break;
        }
        
        default: {
            ListenerHost host = (ListenerHost) popup;
            ViewTreeObserver observer = host.treeObserver;
            if (observer != null) {
                if (!observer.isAlive()) {
                    observer = view.getViewTreeObserver();
                    host.treeObserver = observer;
                }

                observer.removeGlobalOnLayoutListener(host.layoutListener);
            }

            view.removeOnAttachStateChangeListener(this);
        }
        }
    }
}
