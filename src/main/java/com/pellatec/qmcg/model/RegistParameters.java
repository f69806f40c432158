package com.pellatec.qmcg.model;

/**
 * 注册参数
 *
 */
public class RegistParameters extends LoginParameters {

}
