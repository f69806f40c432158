/*
 * Request fields for a password change; every field defaults to an empty string.
 */
package com.pellatec.qmcg.model;

/**
 * 修改密码参数
 *
 */
public class ChangePasswordParameters extends Parameters {

    public String user="";
    public String accessToken="";
    public String oldPassword="";
    public String newPassword="";
}
