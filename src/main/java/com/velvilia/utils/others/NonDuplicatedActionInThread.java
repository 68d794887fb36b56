package com.velvilia.utils.others;

import com.velvilia.constants.LoggerConstants;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Encapsulates an action that should be performed in a separate thread. An action performed in a separate thread receives 
 * corresponding input data and returns corresponding output data that are transferred to one of the callback methods of
 * the corresponding a class object. Only one action can be executed or scheduled for execution at a time. When another 
 * (new) action is about to be executed and another action is already scheduled, one of the actions is specifid as 
 * omitted and it's data (input) are transferred to one of the callback methods of the corresponding a class object. When
 * an action is about to be executed while another action is running, the new action waits until the previous action 
 * finishes or until the running action is interrupted and then it executes. */
public abstract class NonDuplicatedActionInThread<IT, OT> implements AutoCloseable {
	
	//===================================
	// Static fields
	//===================================
	
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	//===================================
	// Volatile shared fields
	//===================================
	
	private final Thread actionThread;

	/**
	 * Set once by close. After that, both action-starting methods throw IllegalStateException.
	 */
	private volatile boolean finishing = false;
		
	/**
	 * At most one pending input is held here. Null means nothing is pending, so null can't be
	 * queued.
	 */
	private volatile IT nextInput = null;
	
	// Instance of joinerCount is locked by executeActionLock
	private final Object executeActionLock = new Object();
	
	/**
	 * Counts threads inside joinCurrentAction that have not yet taken executeActionLock. The
	 * worker and performNewAction wait for zero before starting, so a joiner gets the lock between
	 * actions.
	 */
	private final AtomicInteger joinerCount = new AtomicInteger(0);

	/**
	 * False while a performNewAction call owns the right to run. The worker takes no pending input
	 * meanwhile.
	 */
	private volatile boolean startingActionAllowed = true;

	//===================================
	// Constructor
	//===================================
	
	public NonDuplicatedActionInThread() {
		actionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				runActionThreadBody();
			}
		});
		actionThread.start();
	}
	
	//===================================
	// Executing new action
	//===================================
	
	public synchronized void addNewAction(IT input) {
		if (finishing)
			throw new IllegalStateException("Method 'close' was already called.");
		
		// A replaced pending input is reported as omitted.
		if (this.nextInput != null)
			actionOmmited(this.nextInput);
		this.nextInput = input;
		// Wakes the worker waiting for a pending input.
		this.notifyAll();
	}
	
	// May throw InterruptedException
	public void performNewAction(IT input, boolean interruptCurrentAction) throws InterruptedException {
		try {
			// Do it in a synchronized block, so no two thread can enter this method concurrently, but allow for the operation to be interrupted
			synchronized (this) {
				if (finishing)
					throw new IllegalStateException("Method 'close' was already called.");
				// When another thread is performing new action
				while (!startingActionAllowed)
					this.wait();
				// Disallow any other thread to start new action
				startingActionAllowed = false;
				
				// The pending input is dropped because this call's input runs instead.
				if (this.nextInput != null) {
					actionOmmited(this.nextInput);
					nextInput = null;
				}
			}
			
			// Do it in a separate synchronized block to allow any thread to set a new next action
			try {
			synchronized (executeActionLock) {
				while (joinerCount.get() != 0)
					executeActionLock.wait();
				// The lock is re-entrant, so this does not block here. Holding the lock means no
				// action is running.
				joinCurrentAction(interruptCurrentAction);
				// Runs on the calling thread, not the worker thread.
				doPerformAction(input);
			}
			} finally {
			// Do it in a synchronized block, so the synchronized block above is not entered by any thread and then allow other threads to start new actions
			synchronized (this) {
				// Lets waiting callers, close and the worker proceed.
				startingActionAllowed = true;
				this.notifyAll();
			}
			}
		} catch (InterruptedException e) {
			actionInterrupted(input);
			throw e;
		}
	}
	
	//===================================
	// Public methods
	//===================================
	
	public void joinCurrentAction(boolean interrupt) {
		// Incremented before taking the lock so the worker yields it. Returns once the lock is
		// held, meaning no action is running.
		joinerCount.incrementAndGet();
		
		if (interrupt)
			actionThread.interrupt();
		
		synchronized (executeActionLock) {
			joinerCount.decrementAndGet();
			executeActionLock.notifyAll();
		}
	}
	
	@Override
	public void close() {
		// Before closing wait for any action started first by another thread
		synchronized (this) {
			// Waits for an in-progress performNewAction. Interrupts are ignored here.
			while (!startingActionAllowed) {
				try {
					this.wait();
				} catch (InterruptedException e) {}
			}
			
			if (finishing)
				return;
			
			finishing = true;
			this.notifyAll();
		}
		
		// Wakes the worker from wait, or interrupts its running action.
		actionThread.interrupt();
		
		try {
			actionThread.join();
		} catch (InterruptedException e) {}
		
		// The worker has ended, so any input still pending is reported as interrupted.
		if (nextInput != null)
			actionInterrupted(nextInput);
	}
		
	
	//===================================
	// Private (complex) methods
	//===================================
	
	private void runActionThreadBody() {
		while (true) {
			IT input;
			synchronized (this) {
				// Waits for a pending input while no performNewAction is in progress. Interrupts
				// only re-check the condition. A pending input present when finishing is set is
				// still taken and run.
				while (nextInput == null || !startingActionAllowed) {
					try {
						if (!finishing)
							this.wait();
						else
							return;
					} catch (InterruptedException e) {}
				}
				input = this.nextInput;
				this.nextInput = null;
			}

			synchronized (executeActionLock) {
				try {
					while (joinerCount.get() != 0)
						executeActionLock.wait();
				} catch (InterruptedException e) {
					// If interrupted while waiting for joiners, the input is reported interrupted
					// and skipped.
					actionInterrupted(input);
					continue;
				}
				
				doPerformAction(input);
			}
		}
	}
	
	/**
	 * No exception leaves this method. An exception thrown by actionCompleted also ends in
	 * actionFailed.
	 */
	private void doPerformAction(IT input) {
		try {
			OT output = performAction(input);
			actionCompleted(input, output);
		} catch (InterruptedException e) {
			actionInterrupted(input);
		} catch (Exception e) {
			actionFailed(input, e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
	
	
	//===================================
	// Abstract and callback methods
	//===================================
	
	/** Action performed by this object in a separate thread. When this action is interrupted then this method should throw
	 * {@link InterruptedException}. When this message is not allowed to be interrupted / interrupted immediately, 
	 * then {@link #joinCurrentAction(boolean)} method should be invoked with parameter "interrupt" set to false. */
	protected abstract OT performAction(IT input) throws Exception;
	
	/** Called when given action is completed successfully.
	 * @param input Input data given by consumer of this action.
	 * @param output Output data returned by consumer of this action. */
	protected void actionCompleted(IT input, OT output) {}

	/** Called when given action fails, i.e. if a non-specified exception is thrown during action (i.e. exception thrown
	 * during sending data from this class, but not {@link InterruptedException}). Data and exception info is sent to this method
	 * 
	 * @param input Input data given by consumer of this action.
	 * @param e Exception thrown while performing the action. */
	protected void actionFailed(IT input, Exception e) {}

	/** Called when an action correspondent to a given input data is omitted. */
	protected void actionOmmited(IT input) {}

	/** Called when an action correspondent to a given input data is interrupted. They interrupted action started but
	 * was not finished during it's run. */
	protected void actionInterrupted(IT input) {}
}
