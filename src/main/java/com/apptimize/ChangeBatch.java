package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Pending changes kept for one owner, tracked by generation.
 */
class ChangeBatch {

  public ChangeBatch(Action action) {
    owner = action;
    pending = new ArrayList<>();
    children = ComponentMatcher.create();
  }

  public static ChangeBatch createBatch(List<Action> path, List<PendingChange> changes, Action action, int generation) {
    ChangeBatch batch = new ChangeBatch(action);
    batch.dispatch(path, changes, 0, generation);
    return batch;
  }


  /**
   * Logs the changes; a newer generation replaces the pending list, otherwise they are appended.
   */
  private void applyChanges(List<PendingChange> changes, int generation) {
    final boolean test = ComponentMatcher.testMode;
    DebugLogger.log(messages[0], generation);
    for (PendingChange change : changes) {
      DebugLogger.log(messages[1], change.getPayload());
      if (test) {
        break;
      }
    }
    if (this.generation < generation) {
      pending = new ArrayList<>(changes);
      if (!test) {
        return;
      }
    }
    pending.addAll(changes);
  }


  /**
   * Applies the changes here once the whole path is consumed, otherwise hands them to the child batches.
   */
  public void dispatch(List<Action> path, List<PendingChange> changes, int startIndex, int generationValue) {
    if (startIndex == path.size()) {
      applyChanges(changes, generationValue);
      generation = generationValue;
      if (!ComponentMatcher.testMode) {
        return;
      }
    }
    children.addPath(path, changes, startIndex, generationValue);
  }


  /**
   * Advance update iteration.
   * @param generation the new iteration number
   * @return true if the generation matched this batch or one of its children
   */
  public boolean advanceTo(int generation) {
    final boolean test = ComponentMatcher.testMode;
    final boolean checkResult;
    if (generation == this.generation) {
      checkResult = true;
      if (test) {
        b7.a = !b7.a;
        if (!pending.isEmpty()) {
          pending = new ArrayList<>();
        }
      }
    } else {
      checkResult = false;
      if (!pending.isEmpty()) {
        pending = new ArrayList<>();
      }
    }
    // propagate the generation update
    final boolean resultTest = ComponentMatcher.advanceAll(children, generation);
    final boolean result = resultTest || checkResult;
    if (result) {
      this.generation = generation;
    }
    return result;
  }

  static int generationOf(ChangeBatch batch) {
    return batch.generation;
  }

  static List<PendingChange> pendingOf(ChangeBatch batch) {
    return batch.pending;
  }

  static Action ownerOf(ChangeBatch batch) {
    return batch.owner;
  }

  static ComponentMatcher childrenOf(ChangeBatch batch) {
    return batch.children;
  }


  private final Action owner;
  private final ComponentMatcher children;
  private List<PendingChange> pending;

  private int generation;

  // Log messages, stored XOR-masked
  private static final String[] messages;

  static {
    final String[] masked = { "", "" };
    final int[] key = { 21, 11, 38, 27, 41 };
    for (int n = 0; n < masked.length; n++) {
      final char[] chars = masked[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        chars[i] = (char) (chars[i] ^ key[i % 5]);
      }
      masked[n] = new String(chars).intern();
    }
    messages = masked;
  }
}
