package jp.valdefen.wcat;

/** 
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * The permission name is built from the package name and must match the one the manifest
     * declares.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="jp.valdefen.wcat.permission.C2D_MESSAGE";
    }
}
