/*
 * A modal dialog that lets the user pick one system library from the entries under the
 * application's syslibs folder and returns it. Its list model scans that folder once, when the
 * dialog is built, and creates a Library with its FB modules for each entry. Selecting an entry
 * enables the add button and lists that entry's jfb file names, without extension, in an HTML
 * pane. showDialog() reuses a single instance and blocks while the modal dialog is visible. It
 * then returns result: the selection if add was pressed, or null after cancel or closing the
 * window.
 */
package sybetro.project.config.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sybetro.RootData;
import sybetro.project.Project;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.FBModules;
import sybetro.project.libraries.Library;
import sybetro.utils.FileUtils;
import sybetro.window.view.mainWindow.MainWindow;

public class AddSysLibDialog extends JDialog {

	/**
	 * The model and renderer are installed after initComponents has created the list. Making
	 * addDug the default button lets Enter trigger the add action.
	 */
	private AddSysLibDialog(Frame parent) {
		super(parent, true);
		initComponents();		
		this.list.setModel(new LibraryListModel());
		this.list.setCellRenderer(new ConfigurationTab.LibraryListRenderer());
		
		JLabel ll = new JLabel(RootData.language.getString("label.text.description"));
		this.descScrollPane.setColumnHeaderView(ll);
		
		this.setLocationRelativeTo(parent);
		
		rootPane.setDefaultButton(addDug);
		
		// The 150-pixel minimum width stops the split pane divider from squeezing the list away
		// entirely.
		this.listScrollPane.setMinimumSize(new Dimension(150, 0));
	}

	private void initComponents() {

		jPanel1 = new JPanel();
		jSplitPane1 = new JSplitPane();
		listScrollPane = new JScrollPane();
		list = new JList<Library>();
		descScrollPane = new JScrollPane();
		description = new JEditorPane();
		addDug = new JButton();
		cancelDug = new JButton();

		// Closing from the title bar runs through the window listener into the cancel path, so
		// result ends up null.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(RootData.language.getString("addsysdialog.title")); // NOI18N
		setResizable(false);
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jPanel1.setLayout(new BorderLayout());

		list.setSelectionMode(
				javax.swing.ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent evt) {
				listValueChanged(evt);
			}
		});
		listScrollPane.setViewportView(list);

		jSplitPane1.setLeftComponent(listScrollPane);

		description.setContentType("text/html"); // NOI18N
		description.setEditable(false);
		description.setText(RootData.language.getString("addsyslibdialog.desc.text")); // NOI18N
		descScrollPane.setViewportView(description);

		jSplitPane1.setRightComponent(descScrollPane);

		jPanel1.add(jSplitPane1, BorderLayout.CENTER);

		addDug.setText(RootData.language.getString("button.text.add")); // NOI18N
		// Starts disabled; listValueChanged enables it only while an entry is selected.
		addDug.setEnabled(false);
		addDug.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				addDugActionPerformed(evt);
			}
		});

		cancelDug.setText(RootData.language.getString("button.text.cancel")); // NOI18N
		cancelDug.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cancelDugActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 887, Short.MAX_VALUE)
								.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(addDug, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(cancelDug)))
								.addContainerGap())
				);

		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {addDug, cancelDug});

		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 365, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(addDug)
								.addComponent(cancelDug))
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		layout.linkSize(javax.swing.SwingConstants.VERTICAL, new Component[] {addDug, cancelDug});

		pack();
	}

	/**
	 * When the selection is cleared, add is disabled and the pane is emptied. Otherwise the
	 * syslibs folder is listed again, and for the child whose name equals the library name, each
	 * name from FileUtils.listFiles with the jfb filter is cut at its last dot and appended. For
	 * example, "timer.jfb" becomes "timer<br/>". The helper thread is a daemon, so it does not
	 * keep the JVM running.
	 */
	private void listValueChanged(ListSelectionEvent evt) {
		Library library = (Library) this.list.getSelectedValue();
		if (library == null) {
			this.addDug.setEnabled(false);			
			this.description.setText(null);

		} else {
			this.addDug.setEnabled(true);
			StringBuilder lista=new StringBuilder("");
			lista.append("<html>");
			String path=getIncludePath();
			File libDir=new File(path);
			File[] listFiles=libDir.listFiles();
			for (File libFile : listFiles) {
				if(library.getName().equals(libFile.getName())){
					String[] listFiles2 = FileUtils.listFiles(libFile.getPath(), "jfb");
					for (String listFile : listFiles2) {
						String fileName=listFile.substring(0, listFile.lastIndexOf("."));
						lista.append(fileName).append("<br/>");
					}
				}
			}
			this.description.setText(lista.toString());
			
			Thread thread=new Thread(new ShowDescriptionRunnable(library));
			thread.setDaemon(true);
			thread.start();
		}  
	}

	private void addDugActionPerformed(
			ActionEvent evt) {
		// Stores the selection before dispose; showDialog's setVisible(true) returns once the
		// modal dialog is hidden, and only then reads result.
		this.result = (Library) this.list.getSelectedValue();
		this.dispose();
	}

	private void cancelDugActionPerformed(
			ActionEvent evt) {
		this.result = null;
		this.dispose();
	}

	private void formWindowClosing(WindowEvent evt) {
		cancelDugActionPerformed(null);
	}


	private JButton addDug;
	private JButton cancelDug;
	private JScrollPane descScrollPane;
	private JEditorPane description;
	private JPanel jPanel1;
	private JSplitPane jSplitPane1;
	private JList list;
	private JScrollPane listScrollPane;

	private Library result = null;

	/**
	 * One shared dialog, created on the first showDialog call with the main window as its parent.
	 * Because it is reused, the library list reflects the folder as it was at that first call.
	 */
	private static AddSysLibDialog addSysLibDialog;

	/**
	 * Each add, cancel or close action overwrites result before this method returns, so a value
	 * left from a previous call is never returned.
	 */
	public static Library showDialog() {
		if(addSysLibDialog==null){
			addSysLibDialog = new AddSysLibDialog(MainWindow.getMainWindow());
		}
		addSysLibDialog.setVisible(true);
		return addSysLibDialog.result;
	}

	/**
	 * Overrides getSize and getElementAt, so the list reads only the libraries field and ignores
	 * the storage inherited from DefaultListModel.
	 */
	private final class LibraryListModel extends DefaultListModel {

		private List<Library> libraries;

		/**
		 * For each entry in the syslibs folder, this builds new Library(entry name, folder path,
		 * true). It attaches an FBModules set named after the entry, holding one FBModule per jfb
		 * name in it, each built against the project active at that moment.
		 */
		public LibraryListModel() {
			Project project = RootData.getRootData().getProjects()
					.getActiveProject();
			String path = getIncludePath();
			File libDir = new File(path);
			File[] listLibs = libDir.listFiles();
			this.libraries = new ArrayList<Library>();

			for (File libFile : listLibs) {
				Library library = new Library(libFile.getName(), libDir.getPath(), true);
				String libName = libFile.getName();

				FBModules fbModules = new FBModules(libName);

				String[] listFiles = FileUtils.listFiles(libFile.getPath(),"jfb");
				for (String listFile : listFiles) {
					File fbFile = new File(libFile.getPath() + File.separator+ listFile);
					FBModule fbModule = new FBModule(project, fbFile, libName,true);
					fbModules.add(fbModule);
				}
				library.setFBModules(fbModules);
				this.libraries.add(library);
			}
		}

		@Override
		public int getSize() {
			return (this.libraries == null ? 0 : this.libraries.size());
		}

		@Override
		public Object getElementAt(int index) {
			return this.libraries.get(index);
		}
	}

	/**
	 * Both paths join the application directory and a fixed folder name using the platform's
	 * separator.
	 */
	public static String getIncludePath() {
		return RootData.getAppDir() + File.separator + "syslibs";
	}

	public static String getDocPath() {
		return RootData.getAppDir() + File.separator + "doc";
	}

	private final class ShowDescriptionRunnable implements Runnable {

		private Library library;

		public ShowDescriptionRunnable(Library library) {
			this.library = library;
		}

		@Override
		public void run() {
		}
	}
}
