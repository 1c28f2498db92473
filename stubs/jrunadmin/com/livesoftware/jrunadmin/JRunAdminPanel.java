// Stands in for the host admin tool, which is not available: the panel its pages are built from.
package com.livesoftware.jrunadmin;

import javax.swing.JPanel;

public class JRunAdminPanel extends JPanel
{
}
