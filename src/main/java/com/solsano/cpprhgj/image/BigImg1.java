package com.solsano.cpprhgj.image;

/** The order lists' picture viewer: extras "select" and "list", as BigImg2. */
public class BigImg1 extends BigImg2 {
}
