/*
 * Declares an entity type with no fields and no behaviour.
 */
package com.ixrazo.activity.maintain.entity;

public class ColorEntity {
}
