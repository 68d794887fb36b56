package com.velvilia.utils.others;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An action without input and output (the cScript outline's search for the selected element): how it ended
 * reaches the callbacks that a subclass overrides.
 */
class NonDuplicatedSimpleActionInThreadTest {

	@Test
	void theSubclassHearsOfACompletedAndOfAFailedAction() throws Exception {
		List<String> calls = new ArrayList<>();
		try (NonDuplicatedSimpleActionInThread action = new NonDuplicatedSimpleActionInThread() {
			private int runs = 0;

			@Override
			protected void performSimpleAction() {
				if (runs++ > 0) {
					throw new IllegalStateException("second run");
				}
			}

			@Override
			protected void actionCompleted() {
				calls.add("completed");
			}

			@Override
			protected void actionFailed(Exception e) {
				calls.add("failed: " + e.getMessage());
			}
		}) {
			action.performNewAction(false);
			action.performNewAction(false);
		}
		assertEquals(List.of("completed", "failed: second run"), calls);
	}
}
