package com.velvilia.utils.others;

import java.util.Observable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An {@link Observable} object with {@link AtomicReference} like interface.
 * <p/>
 * Invoking {@link #set(Object)} method is synchronized and notifies all
 * observers with the new value.
 * 
 */
public class ObservableAtomicReference <V>  extends Observable {

	private final AtomicReference<V>	atomicReference;
	
	
	public ObservableAtomicReference () {
		atomicReference = new AtomicReference <V> ();
	}
	
	
	public ObservableAtomicReference (V initialValue) {
		atomicReference = new AtomicReference <V> (initialValue);
	}
	
	
	/**
	 * Synchronized so a read waits for an in-progress set and its notification.
	 */
	public synchronized V get () {
		return atomicReference.get();
	}
	
	
	/**
	 * <p>
	 * Synchronized set method. Sets new value to inner {@link AtomicReference}
	 * and notifies the observers with the new value.
	 * </p>
	 * <p>
	 * This method must be <code>synchronized</code> so that the set-notify pairs of
	 * two concurrent calls are not interleaved.
	 * </p>
	 * 
	 * @param newValue	A new value of the {@link AtomicReference}.
	 */
	public synchronized void set (V newValue) {
		atomicReference.set(newValue);
			
		// Without setChanged, notifyObservers does nothing. Observers run while this monitor is
		// held, so other threads' get and set wait for them.
		setChanged();
		notifyObservers(newValue);
	}
}
