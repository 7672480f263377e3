/*
 * Declares an empty abstract class with no fields or methods.
 */
package br.kms.plantaofacil;

public abstract class AppServices {
}
