package com.apptimize;

import java.util.Comparator;

/**
 * Orders threads by the comparable key that ac keeps for each thread.
 */
final class ThreadIdComparator implements Comparator<Thread> {

  @Override
  public int compare(Thread t1, Thread t2) {
    return ac.threadId(t1).compareTo(ac.threadId(t2));
  }
}
