package com.solsano.cpprhgj.entity;

/** A row of the service history. */
public class Service {
}
