/* Stand-in for the host platform's com.lanronia.diagram.emf.ViewContainer (not available): the query of a view,
 * nested in the query model where the view is read. */
package com.lanronia.diagram.emf;

public class ViewContainer extends QueryContainer {
}
