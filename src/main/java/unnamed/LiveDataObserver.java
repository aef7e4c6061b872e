/*
 * Forwards changes from an observable source to a callback only when the source's version has
 * moved since the last delivery. observeForever must run on the thread that checkThread accepts.
 * It appends a new node to the source's doubly linked observer list, bumping its size, and
 * activates the wrapper only on first registration.
 */
package unnamed;

public final class LiveDataObserver implements ValueObserver {
   public final ObservableValue source;
   public final ChangeCallback observer;
   public int lastVersion;

   public LiveDataObserver(ObservableValue source, ChangeCallback observer) {
      super();
      // Starts at -1; a change is forwarded only when the source's version differs from the stored
      // value, which is then updated.
      this.lastVersion = -1;
      this.source = source;
      this.observer = observer;
   }

   public final void observeForever() {
	   ItemGroup.checkThread("observeForever");
	   ItemGroup group;
	   CounterToggle wrapper = new CounterToggle(group = this.source, this);
	   ObserverList observers = group.observers;
	   ObserverNode existing = observers.find(this);
	   Object previous;
       // Already registered: the existing wrapper stays, and the new one is discarded without
       // being activated.
       if (existing != null) {
          previous = existing.value;
       } else {
          ObserverNode node = new ObserverNode(this, wrapper);
          ++observers.size;
          ObserverNode tail = observers.tail;
          if (tail == null) {
             observers.head = node;
             observers.tail = node;
          } else {
             tail.next = node;
             node.prev = tail;
             observers.tail = node;
          }

          previous = null;
       }

       if ((CounterToggle)previous != null) {
          return;
       } else {
    	 wrapper.setActive(true);
	   }
    }

   @Override
   public final void onChanged(Object value) {
		      int seenVersion = this.lastVersion;
		      int currentVersion = this.source.version;
		      if(seenVersion != currentVersion) {
		         this.lastVersion = currentVersion;
		         this.observer.onChanged(value);
		      }
		   }
	
}
