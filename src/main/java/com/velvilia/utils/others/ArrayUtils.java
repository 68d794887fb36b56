package com.velvilia.utils.others;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class ArrayUtils {
	private ArrayUtils () {}

	/**
	 * Join any number of arrays to one big array. </br>
	 * 
	 * Method ignores every null array and when all arrays are null it returns
	 * null.
	 * 
	 * @param arrays Arrays to join, in the order of their elements in the result.
	 * @return A new array with the elements of all non-null arrays.
	 */
	@SafeVarargs
	public static <T> T[] join(T[]... arrays) {
		LinkedList<T[]> nonNullArrays = getNonNullArrays(arrays);
		// Null is returned only when no array is non-null. Empty arrays are kept, so joining two
		// empty arrays gives an empty array.
		if (nonNullArrays.isEmpty())
			return null;
		// For example, joining {a,b}, null and {c} gives length 2+0+1=3 and the result {a,b,c}.
		int resultLenght = sumArrayLenghts(nonNullArrays);
		
		// Arrays.copyOf gives the result the runtime component type of the first non-null array.
		// Elements of later arrays must be assignable to that type, or arraycopy throws
		// ArrayStoreException.
		T[] result = createArray(nonNullArrays.getFirst(), resultLenght);
		copyElementsOfArraysToAnotherArray(nonNullArrays, result);
		
		return result;
	}

	@SafeVarargs
	private static <T> LinkedList<T[]> getNonNullArrays(T[]... arrays) {
		LinkedList<T[]> nonNullArrays = new LinkedList<>();
		for (T[] array : arrays)
			if (array != null)
				nonNullArrays.add(array);
		return nonNullArrays;
	}

	private static <T> int sumArrayLenghts(Collection<T[]> arrays) {
		int numberOfElements = 0;
		for (T[] array : arrays)
			numberOfElements += array.length;
		return numberOfElements;
	}

	private static <T> T[] createArray(T[] sampleArray, int resultArrayLenght) {
		return Arrays.copyOf(sampleArray, resultArrayLenght);
	}

	private static <T> void copyElementsOfArraysToAnotherArray(Collection<T[]> sourceArrays, T[] targetArray) {
		int targetArrayPosition = 0;
		for (T[] array : sourceArrays) {
			System.arraycopy(array, 0, targetArray, targetArrayPosition, array.length);
			targetArrayPosition += array.length;
		}
	}
	
	/**
	 * Returns the index of the first match. Entries are compared with their own equals, so every
	 * entry checked must be non-null. When nothing matches, a NoSuchElementException carrying the
	 * element's text is thrown.
	 */
	public static <T> int findElementIndex(T[] array, T element) {
		for (int i=0; i!=array.length; i++)
			if (array[i].equals(element))
				return i;
		throw new NoSuchElementException(element.toString());
	}

}
