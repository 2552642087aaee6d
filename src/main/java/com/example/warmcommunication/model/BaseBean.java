/*
 * Common base for the response models; toString serialises the object's fields to a JSON string
 * through Gson.
 */
package com.example.warmcommunication.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseBean implements Serializable {

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
