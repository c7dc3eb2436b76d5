package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task (Play services can't be had here): the stand-ins answer at
 * once, so a Task here always holds its result already.
 */
public abstract class Task<TResult> {
    public abstract TResult getResult();
}
