package com.zaldator.core.share.dto;

/**
 * Stand-in for the platform's EntityDiffDto: how a field differs between two versions.
 */
public class EntityDiffDto {

    public enum DiffMode {
        ADD, DEL, MOD
    }
}
