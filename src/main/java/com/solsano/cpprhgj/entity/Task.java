package com.solsano.cpprhgj.entity;

/** A row of the task list (TaskAdapter binds no field of it). */
public class Task {
}
