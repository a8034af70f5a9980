/*
 * Holds one user's profile settings (company, first and second name, email, splash flag, ODF path
 * and document directory) as plain fields. Each field is wrapped by an inner property object whose
 * getter reads the field and whose setter stores the value and fires a change with the old and new
 * values. The public getters and setters go through those wrappers rather than the fields.
 * getInstance lazily builds one shared instance, overlays the saved user config through
 * XStreamConfigFile.xload, and then fixDirs swaps any saved path that no longer exists for a
 * freshly found default. The property objects and change support are transient, so serialization
 * skips them and only the plain fields persist.
 */
package ch.aldeno.data;

import ch.aldeno.beans.IPropertySupport;
import ch.aldeno.file.DirUtils;
import ch.aldeno.fx.property.BooleanPropertyImplTyp;
import ch.aldeno.fx.property.Fx;
import ch.aldeno.fx.property.ObjectPropertyImpl;
import ch.aldeno.fx.property.StringPropertyImpl;
import ch.aldeno.util.OdfPathUtils;
import ch.aldeno.util.Tool;
import ch.aldeno.validation.Severity;
import ch.aldeno.validation.impl.NotEmpty;
import ch.aldeno.validation.impl.NotInsideLength;
import ch.aldeno.validation.impl.NotNull;
import ch.aldeno.validation.impl.ValidDirectory;
import ch.aldeno.validation.impl.ValidFile;
import ch.aldeno.xstream.XStreamConfigFile;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

public class User implements IPropertySupport {
    public static final String PROP_COMPANY = "company";

    /**
     * Evaluated during class initialization, so Fx.initializePlatform runs once before the first
     * User is built.
     */
    private static final boolean dummy = Fx.initializePlatform();

    /**
     * Stays null until createPropertyChangeSupport is called, because nothing else assigns it. It
     * is volatile so a support created on one thread is seen by others.
     */
    private transient volatile PropertyChangeSupport propertyChangeSupport;

    public static final String PROP_FIRST_NAME = "firstName";

    public static final String PROP_SECOND_NAME = "secondName";

    public static final String PROP_EMAIL = "email";

    public static final String PROP_SHOW_SPLASH = "showSplash";

    public static final String PROP_ODF_PATH = "odfPath";

    public static final String PROP_DOCUMENT_DIR = "documentDir";

    /**
     * These wrappers are created before the plain fields below get their defaults. That order is
     * harmless because each wrapper reads its field only when asked, not at construction.
     */
    private final transient ObjectPropertyImpl<File> documentDirProperty = new DocumentDirPropertyImpl();

    private final transient ObjectPropertyImpl<File> odfPathProperty = new OdfPathPropertyImpl();

    private final transient BooleanPropertyImplTyp showSplashProperty = new ShowSplashPropertyImpl();

    private final transient StringPropertyImpl emailProperty = new EmailPropertyImpl();

    private final transient StringPropertyImpl secondNameProperty = new SecondNamePropertyImpl();

    private final transient StringPropertyImpl firstNameProperty = new FirstNamePropertyImpl();

    private final transient StringPropertyImpl companyProperty = new CompanyPropertyImpl();

    /**
     * Null until the first getInstance call, which stores the shared loaded instance here.
     */
    private static User user = null;

    @NotEmpty
    @NotInsideLength(from = 1, to = 3, message = "{ERROR_COMPANY}", severity = Severity.Warning)
    private String company = "Example Company";

    @NotNull
    @NotEmpty(message = "{ERROR_FIRST_NAME}", severity = Severity.Warning)
    private String firstName = "";

    @NotNull
    @NotEmpty(message = "{ERROR_SECOND_NAME}", severity = Severity.Warning)
    private String secondName = "";

    @NotEmpty
    private String email = "";

    private boolean showSplash = true;

    /**
     * Computed per instance at construction, so every new User, including the one getInstance
     * creates, searches for the ODF path before any saved value is applied.
     */
    @NotNull
    @ValidFile(severity = Severity.Warning)
    private File odfPath = OdfPathUtils.findOdfPath();

    @NotNull
    @ValidDirectory(severity = Severity.Warning)
    private File documentDir = DirUtils.getDocumentDir();

    /**
     * Assigns the three fields directly, so no change events fire. Email, splash and both paths
     * keep their declared defaults, and the two paths are still looked up by the field
     * initializers.
     */
    public User(String company, String firstName, String secondName) {
        this.company = company;
        this.firstName = firstName;
        this.secondName = secondName;
    }

    /**
     * Checks only the four text fields, email first, reading the fields directly. For example,
     * company "Acme" with both names filled but email "" returns true, while showSplash and the
     * paths never affect the result.
     */
    public boolean isEmpty() {
        if (Tool.isBlank(email)) {
            return true;
        }
        if (Tool.isBlank(company)) {
            return true;
        }
        if (Tool.isBlank(firstName)) {
            return true;
        }
        if (Tool.isBlank(secondName)) {
            return true;
        }
        return false;
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from xload escape without a throws clause.
     */
    @SneakyThrows
    public static User getInstance() {
        if (user == null) {
            // Defaults are set first and then overwritten by whatever the saved file holds.
            // fixDirs must come after the load, because it is the saved paths that may have gone
            // stale.
            user = new User();
            XStreamConfigFile.xload(user, XStreamConfigFile.SaveType.Usr);
            fixDirs(user);
        }
        return user;
    }

    /**
     * Joins the names with one space, read through the property getters. If Tool.isNotBlank
     * rejects the joined text, the OS login name from the user.name system property is returned
     * instead.
     */
    public String userName() {
        String name = getFirstName() + " " + getSecondName();
        return Tool.isNotBlank(name) ? name : System.getProperty("user.name");
    }

    /**
     * Goes through the setters, so property listeners see both new paths, unlike fixDirs, which
     * writes the fields silently.
     */
    public void resetDirectories() {
        setOdfPath(OdfPathUtils.findOdfPath());
        setDocumentDir(DirUtils.getDocumentDir());
    }

    /**
     * Falls back to the user.name system property when Tool.isNotBlank rejects the email.
     */
    public String emailOrUser() {
        return Tool.isNotBlank(email) ? email : System.getProperty("user.name");
    }

    /**
     * Only exists() is checked, not whether the path is a file or a directory. The fields are
     * written directly, so no change event is fired for a replaced path.
     */
    public static void fixDirs(User user) {
        if (!user.odfPath.exists()) {
            user.odfPath = OdfPathUtils.findOdfPath();
        }
        if (!user.documentDir.exists()) {
            user.documentDir = DirUtils.getDocumentDir();
        }
    }

    /**
     * Prints the loaded values and the two fallbacks next to the raw user.name property, then
     * keeps the JVM alive until input arrives.
     */
    public static void main(String... args) throws IOException {
        User u = User.getInstance();
        System.out.println("> " + u.getCompany());
        System.out.println("> " + u.getFirstName());
        System.out.println("> " + u.getSecondName());
        System.out.println("> " + u.getEmail());
        System.out.println("> " + u.getOdfPath());
        System.out.println("> " + u.getDocumentDir());
        System.out.println("! " + u.userName());
        System.out.println("! " + u.emailOrUser());
        System.out.println("! " + System.getProperty("user.name"));
        // Polls System.in every 100 ms. The first time any byte is available, the process ends
        // with status 0.
        for (;;) {
            if (System.in.available() == 0) {
                Tool.sleep(100);
            } else {
                System.exit(0);
            }
        }
    }

    /**
     * Binds the company field to the property API. getWrapped reads the outer field, setWrapped
     * stores the value and reports the change, and getBean names the owning User. The other inner
     * property classes follow the same shape.
     */
    private class CompanyPropertyImpl extends StringPropertyImpl {
        @Override
        public String getName() {
            return PROP_COMPANY;
        }

        @Override
        public String getWrapped() {
            return company;
        }

        @Override
        public void setWrapped(String value) {
            // The old value is captured before assignment so the fired change carries both values.
            final String old = company;
            company = value;
            fire(PROP_COMPANY, old, company);
        }

        @Override
        public Object getBean() {
            return User.this;
        }
    }

    /**
     * Reads through companyProperty rather than the field, so it follows the same path as property
     * bindings.
     */
    public String getCompany() {
        return companyProperty.get();
    }

    public void setCompany(String value) {
        companyProperty.set(value);
    }

    public StringPropertyImpl companyProperty() {
        return companyProperty;
    }

    /**
     * Returns the current support as is, null before createPropertyChangeSupport has run.
     */
    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    /**
     * Each call installs a fresh support bound to this User. Listeners registered on a previous
     * instance are not carried over.
     */
    @Override
    public void createPropertyChangeSupport() {
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Same pattern as CompanyPropertyImpl, for firstName.
     */
    private class FirstNamePropertyImpl extends StringPropertyImpl {
        @Override
        public String getName() {
            return PROP_FIRST_NAME;
        }

        @Override
        public String getWrapped() {
            return firstName;
        }

        @Override
        public void setWrapped(String value) {
            final String old = firstName;
            firstName = value;
            fire(PROP_FIRST_NAME, old, firstName);
        }

        @Override
        public Object getBean() {
            return User.this;
        }
    }

    public String getFirstName() {
        return firstNameProperty.get();
    }

    public void setFirstName(String value) {
        firstNameProperty.set(value);
    }

    public StringPropertyImpl firstNameProperty() {
        return firstNameProperty;
    }

    /**
     * Same pattern as CompanyPropertyImpl, for secondName.
     */
    private class SecondNamePropertyImpl extends StringPropertyImpl {
        @Override
        public String getName() {
            return PROP_SECOND_NAME;
        }

        @Override
        public String getWrapped() {
            return secondName;
        }

        @Override
        public void setWrapped(String value) {
            final String old = secondName;
            secondName = value;
            fire(PROP_SECOND_NAME, old, secondName);
        }

        @Override
        public Object getBean() {
            return User.this;
        }
    }

    public String getSecondName() {
        return secondNameProperty.get();
    }

    public void setSecondName(String value) {
        secondNameProperty.set(value);
    }

    public StringPropertyImpl secondNameProperty() {
        return secondNameProperty;
    }

    /**
     * Same pattern as CompanyPropertyImpl, for email.
     */
    private class EmailPropertyImpl extends StringPropertyImpl {
        @Override
        public String getName() {
            return PROP_EMAIL;
        }

        @Override
        public String getWrapped() {
            return email;
        }

        @Override
        public void setWrapped(String value) {
            final String old = email;
            email = value;
            fire(PROP_EMAIL, old, email);
        }

        @Override
        public Object getBean() {
            return User.this;
        }
    }

    public String getEmail() {
        return emailProperty.get();
    }

    public void setEmail(String value) {
        emailProperty.set(value);
    }

    public StringPropertyImpl emailProperty() {
        return emailProperty;
    }

    /**
     * Boolean variant of the same pattern, for showSplash.
     */
    private class ShowSplashPropertyImpl extends BooleanPropertyImplTyp {
        @Override
        public String getName() {
            return PROP_SHOW_SPLASH;
        }

        @Override
        public boolean getWrapped() {
            return showSplash;
        }

        @Override
        public void setWrapped(boolean value) {
            final boolean old = showSplash;
            showSplash = value;
            fire(PROP_SHOW_SPLASH, old, showSplash);
        }

        @Override
        public Object getBean() {
            return User.this;
        }
    }

    public boolean isShowSplash() {
        return showSplashProperty.get();
    }

    public void setShowSplash(boolean value) {
        showSplashProperty.set(value);
    }

    public BooleanPropertyImplTyp showSplashProperty() {
        return showSplashProperty;
    }

    /**
     * File variant of the same pattern, for odfPath.
     */
    private class OdfPathPropertyImpl extends ObjectPropertyImpl<File> {
        @Override
        public String getName() {
            return PROP_ODF_PATH;
        }

        @Override
        public File getWrapped() {
            return odfPath;
        }

        @Override
        public void setWrapped(File value) {
            final File old = odfPath;
            odfPath = value;
            fire(PROP_ODF_PATH, old, odfPath);
        }

        @Override
        public Object getBean() {
            return User.this;
        }
    }

    public File getOdfPath() {
        return odfPathProperty.get();
    }

    public void setOdfPath(File value) {
        odfPathProperty.set(value);
    }

    public ObjectPropertyImpl<File> odfPathProperty() {
        return odfPathProperty;
    }

    /**
     * File variant of the same pattern, for documentDir.
     */
    private class DocumentDirPropertyImpl extends ObjectPropertyImpl<File> {
        @Override
        public String getName() {
            return PROP_DOCUMENT_DIR;
        }

        @Override
        public File getWrapped() {
            return documentDir;
        }

        @Override
        public void setWrapped(File value) {
            final File old = documentDir;
            documentDir = value;
            fire(PROP_DOCUMENT_DIR, old, documentDir);
        }

        @Override
        public Object getBean() {
            return User.this;
        }
    }

    public File getDocumentDir() {
        return documentDirProperty.get();
    }

    public void setDocumentDir(File value) {
        documentDirProperty.set(value);
    }

    public ObjectPropertyImpl<File> documentDirProperty() {
        return documentDirProperty;
    }

    /**
     * Used by getInstance. Every field keeps its declared default until xload fills it.
     */
    public User() {
    }

    /**
     * Built from the getters. Email is not included.
     */
    @Override
    public String toString() {
        return "User(company=" + this.getCompany() + ", firstName=" + this.getFirstName() + ", secondName="
                + this.getSecondName() + ", showSplash=" + this.isShowSplash() + ", odfPath=" + this.getOdfPath()
                + ", documentDir=" + this.getDocumentDir() + ")";
    }
}
