package com.elrino.control.util;

import java.util.LinkedList;

/**
 * A list that keeps only the newest elements: once it holds limit elements, each add drops the
 * oldest one.
 */
public class LimitedLinkedList<E> extends LinkedList<E>
{
	private final int limit;

	public LimitedLinkedList(int limit)
	{
		this.limit = limit;
	}

	@Override
	public boolean add(E e)
	{
		boolean added = super.add(e);

		while (size() > limit)
		{
			removeFirst();
		}

		return added;
	}
}
