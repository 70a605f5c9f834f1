package com.cymevex.app.common.debug;

/**
 * Base of the tracers: filters an entry by the enabled flag and the level mask (TraceLevel bits)
 * and hands it to doTrace.
 */
public abstract class Tracer {
	private volatile int traceLevel = TraceLevel.ALL;

	private volatile boolean enabled = true;

	public Tracer() {
	}

	public Tracer(int level, boolean enable) {
		setTraceLevel(level);
		setEnabled(enable);
	}

	public void trace(int level, Thread thread, long timeInMillis, String tag, String message, Throwable th) {
		// The entry passes when any bit of level is set in traceLevel, so a mask of 0 drops every
		// leveled entry even while enabled.
		if (isEnabled() && (level & traceLevel) != 0) {
			doTrace(level, thread, timeInMillis, tag, message, th);
		}
	}

	/**
	 * Raw strings skip the level mask; only the enabled flag applies.
	 */
	public void trace(String trace) {
		if (isEnabled()) {
			doTrace(trace);
		}
	}

	protected abstract void doTrace(int level, Thread thread, long timeInMillis, String tag, String message, Throwable th);

	protected abstract void doTrace(String trace);

	public int getTraceLevel() {
		return traceLevel;
	}

	public void setTraceLevel(int traceLevel) {
		this.traceLevel = traceLevel;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
