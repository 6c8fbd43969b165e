package com.solsano.cpprhgj.image;

/** The detail screens' picture viewer: extras "select" and "list", as BigImg2. */
public class BigImg3 extends BigImg2 {
}
