package app.moduls.iedpro.model.params;

/**
 * Settings of a protection function. The protection-function library of this product is empty, so
 * no setting is defined yet.
 */
public class Params {
}
