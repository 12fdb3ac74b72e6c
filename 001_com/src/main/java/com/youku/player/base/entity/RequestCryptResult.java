/*
 * Holds a status, an encryption type and a data string; isEncry is true only for encrypt_type 1.
 */
package com.youku.player.base.entity;

public class RequestCryptResult {
    
    public String status;
    
    public int encrypt_type;
    
    public String data;
    
    public boolean isEncry(){
        return encrypt_type == 1 ? true : false;
    }
    
    public boolean isSuccess(){
        return status.equals("success") ? true : false;
    }
    
}
