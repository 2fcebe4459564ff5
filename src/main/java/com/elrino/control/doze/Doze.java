/*
 * Lets a thread sleep with a timeout that other threads can end early by posting a signal into a
 * one-slot queue.
 */
package com.elrino.control.doze;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Doze
{
	private final ArrayBlockingQueue<Alarm> doze = new ArrayBlockingQueue<Alarm>(1);

	public Alarm doze(long value, TimeUnit timeUnit) throws InterruptedException
	{
		Alarm alarm = doze.poll(value, timeUnit);

		// A null poll means the timeout passed with no signal, and this is reported as Alarm.
		return alarm == null ? Alarm.Alarm : alarm;
	}

	public synchronized void wakeup()
	{
		// Clearing first keeps the single slot free, so add never hits a full queue. The newest of
		// wakeup or abort replaces any signal still pending.
		if (doze.size() > 0)
		{
			doze.clear();
		}

		doze.add(Alarm.Wakeup);
	}

	public synchronized void abort()
	{
		if (doze.size() > 0)
		{
			doze.clear();
		}

		doze.add(Alarm.Abort);
	}

	public enum Alarm
	{
		Alarm,
		Wakeup,
		Abort
	}
}
