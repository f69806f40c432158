/*
 * Empty common base for the request-parameter classes.
 */
package com.pellatec.qmcg.model;

public class Parameters {
}
