package com.zaldefen.scdp.framework.core.actionfacade.impl;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IActionHistoryWriter;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.entity.ScdpActionHistory;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.transaction.Transactional;

/**
 * ActionHistoryQueueWriter is an implementation of action history
 * writer(IActionHistoryWriter). It buffers action histories in queue and write
 * them to DB.
 *
 */
@Transactional
public class ActionHistoryQueueWriter implements IActionHistoryWriter {
	private static ILogTracer tracer = LogTracerFactory
			.getInstance(ActionHistoryQueueWriter.class);

	/**
	 * An queue to buffer numerous concurrent incoming write requests
	 */
	private static Queue<ScdpActionHistory> hisQueue = new ConcurrentLinkedQueue<ScdpActionHistory>();
	/**
	 * Count how many items to be write to db at a time
	 */
	private static final int batchSize = SysconfigHelper
			.getActionHistoryBatchSize();
	/**
	 * Max number of failed writes. If exceeded, new items are no longer queued.
	 */
	private static final int retryMax = SysconfigHelper
			.getActionHistoryQueueRetryThreshold();
	/**
	 * The max length of action name; longer names are truncated.
	 */
	private static final int maxActionNameLength = 1024;
	/**
	 * How many times does db write retry?
	 */
	private static int retryCount = 0;
	/**
	 * A business lock to lock critical section execution
	 */
	private static ReadWriteLock rwlocker = new ReentrantReadWriteLock(); 

	/**
	 * Add item into hisQueue which is a queue
	 */
	@Override
	public void offerHistory(ScdpActionHistory his) {
		boolean skipOffer = false;
		rwlocker.readLock().lock();
		try {
			skipOffer = retryMax < retryCount;
		}catch(Exception e) {
			tracer.warn(e);
		}finally {
			rwlocker.readLock().unlock();
		}
		if(!skipOffer) {
			hisQueue.offer(his);
		}else {
			tracer.warn("Action History Queue is full!");
		}
		
	}

	/**
	 * Save action histories in hisQueue into db
	 */
	@Override
	public void saveHistory() {
		
		List<ScdpActionHistory> writeList = new ArrayList<ScdpActionHistory>();
		for(ScdpActionHistory item = hisQueue.poll();item != null; item = hisQueue.poll()) {
			if (item.getAction().length() > maxActionNameLength) {
				item.setAction(item.getAction().substring(0, maxActionNameLength));
			}
			writeList.add(item);
			if(writeList.size() >= batchSize) {
				break;
			}
		}
		if(writeList.size() > 0) {
			try {
				PersistenceFactory.getInstance().batchInsert(writeList);
				tracer.info(String.format("Write [%4s] action history items into DB.", writeList.size()));
			}catch(Exception e) {
				updateCount(false);
				writeList.forEach(x->hisQueue.offer(x));
				throw e;
			}
		}
		updateCount(true);
	}

	/**
	 * Update retryCount
	 * @param reset
	 */
	private void updateCount(boolean reset) {
		rwlocker.writeLock().lock();
		try {
			retryCount = reset? 0 : retryCount + 1;
		}catch(Exception e) {
			tracer.warn(e);
		}finally {
			rwlocker.writeLock().unlock();
		}
	}
	
}
