package com.velvilia.utils.others;

/** Encapsulates an action that should be performed in a separate thread. An action performed in a separate thread receives 
 * corresponding input data and returns corresponding output data that are transferred to one of the callback methods of
 * the corresponding a class object. Only one action can be executed or scheduled for execution at a time. When another 
 * (new) action is about to be executed and another action is already scheduled, one of the actions is specifid as 
 * omitted and it's data (input) are transferred to one of the callback methods of the corresponding a class object. When
 * an action is about to be executed while another action is running, the new action waits until the previous action 
 * finishes or until the running action is interrupted and then it executes. */
public abstract class NonDuplicatedSimpleActionInThread implements AutoCloseable {
	
	//===================================
	// Fields
	//===================================
	
	private final NonDuplicatedActionInThread<Object, Object> internal = new NonDuplicatedActionInThread<Object, Object>() {
		@Override
		protected Object performAction(Object input) throws Exception {
			performSimpleAction();
			// The simple action has no output.
			return null;
		}

		// The callbacks are handed on to this object's callbacks, without the placeholder input.
		@Override
		protected void actionCompleted(Object input, Object output) {
			NonDuplicatedSimpleActionInThread.this.actionCompleted();
		}

		@Override
		protected void actionFailed(Object input, Exception e) {
			NonDuplicatedSimpleActionInThread.this.actionFailed(e);
		}

		@Override
		protected void actionOmmited(Object input) {
			NonDuplicatedSimpleActionInThread.this.actionOmmited();
		}

		@Override
		protected void actionInterrupted(Object input) {
			NonDuplicatedSimpleActionInThread.this.actionInterrupted();
		}
	};
	
	//===================================
	// Abstract and callback methods
	//===================================
	
	/** Action performed by this object in a separate thread. When this action is interrupted then this method should throw
	 * {@link InterruptedException}. When this message is not allowed to be interrupted / interrupted immediately, 
	 * then {@link #joinCurrentAction(boolean)} method should be invoked with parameter "interrupt" set to false. */
	protected abstract void performSimpleAction() throws Exception;
	
	/** Called when given action is completed successfully. */
	protected void actionCompleted() {}

	/** Called when given action fails, i.e. if a non-specified exception is thrown during action (i.e. exception thrown
	 * during sending data from this class, but not {@link InterruptedException}).
	 * 
	 * @param e Exception thrown while performing the action. */
	protected void actionFailed(Exception e) {}

	/** Called when an action is omitted. */
	protected void actionOmmited() {}

	/** Called when an action is interrupted. They interrupted action started but
	 * was not finished during it's run. */
	protected void actionInterrupted() {}

	//===================================
	// Executing new action
	//===================================
	
	public void addNewAction() {
		// A fresh non-null object marks a pending action, since null means nothing is pending. Two
		// calls before the worker picks up the first leave one action pending and report one as
		// omitted.
		internal.addNewAction(new Object());
	}
	
	public void performNewAction(boolean interruptCurrentAction) throws InterruptedException {
		// Runs on the calling thread after any running action ends.
		internal.performNewAction(new Object(), interruptCurrentAction);
	}
	
	public void joinCurrentAction(boolean interrupt) {
		internal.joinCurrentAction(interrupt);
	}
	
	@Override
	public void close() {
		internal.close();
	}
}
