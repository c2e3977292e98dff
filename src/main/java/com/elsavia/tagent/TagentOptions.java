package com.elsavia.tagent;

/**
 * Options handed to FileStorage and Uploader when the manager is created.
 */
public class TagentOptions {
    /** Key of the cipher that encrypts the batch files; the server decrypts with the same key. */
    public String key;

    public TagentOptions(String key) {
        this.key = key;
    }
}
