package com.solsano.cpprhgj.entity;

/** A row of the charge history. */
public class Charge {
}
