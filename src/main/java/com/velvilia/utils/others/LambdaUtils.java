package com.velvilia.utils.others;

import com.velvilia.constants.LoggerConstants;

import java.util.function.Function;

import org.slf4j.Logger;

/**
 * A few helper methods for {@link Function} conversion to lambda.
 * 
 */
public final class LambdaUtils {
	private LambdaUtils () {}

	/**
	 * <p>
	 * Returns a {@link Function} which is wrapper for the given
	 * throwingFunction function. The surrounding function catches all
	 * exceptions that can occur when the wrapped throwingFunction throws an
	 * exception. These exceptions are logged to logger and the wrapper then
	 * returns null. The wrapper doesn't throw any exception and subsequently
	 * may be used as a java function.
	 * </p>
	 * 
	 * @param throwingFunction
	 *            A function which may throw an exception.
	 * @param logger
	 *            A logger to which exceptions of throwingFunction are logged.
	 * @return A plain {@link Function} which doesn't throw anything but every
	 *         exception of the throwingFunction logs to given logger.
	 */
	public static <T, R> Function<T, R> nonThrowingMap(ThrowingFunction<T, R> throwingFunction, Logger logger) {
		// A failure and a function that really returns null both yield null, so callers cannot
		// tell them apart.
		return object -> {
			try {
				return throwingFunction.apply(object);
			} catch (Exception e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			return null;
		};
	}

	/**
	 * Like Function, but apply may throw checked exceptions.
	 */
	public interface ThrowingFunction<T, R> {
		public R apply(T argument) throws Exception;
	}
}
