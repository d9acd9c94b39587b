package com.brivitra.patientengagement.core.component;

/**
 * Base of every component contract that {@link ComponentAPIProvider} can hand out.
 */
public interface IComponentAPI {
}
