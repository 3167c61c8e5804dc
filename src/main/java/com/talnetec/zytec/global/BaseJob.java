/*
 * Base for queued jobs: the constructor sets LOW priority, requires network and groups by the
 * given string. Each instance takes a sequential id from a static atomic counter, and the
 * lifecycle hooks do nothing.
 */
package com.talnetec.zytec.global;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.concurrent.atomic.AtomicInteger;

public class BaseJob extends Job {

    private final static AtomicInteger jobCounter = new AtomicInteger(0);
	private final int id;
	
	/**
	 * 同一group内的job之间不能并发执行，包括所有 onAdded()、onRun()、shouldReRunOn*()和 onCancel()
	 */
	protected String group;
	
	public static int HIGH = 1000;
	public static int MID = 500;
	public static int LOW = 0;
    

	public BaseJob(String group){
		super(new Params(LOW).requireNetwork().groupBy(group));
		this.group = group;
		this.id = jobCounter.incrementAndGet();
    }
	
	@Override
	public void onAdded() {
		
	}

	@Override
	public void onRun() throws Throwable {
		
	}

	@Override
	protected void onCancel() {
	
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Returning false for every throwable means a job that throws from onRun is never retried.
		return false;
	}

}
