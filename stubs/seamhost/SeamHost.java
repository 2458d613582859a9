// A stand-in for the JBoss Seam 2 container and the portal's pages, which cannot be had here: a
// short host program that builds Hibernate's SessionFactory, creates the component that a verb
// names, injects it as the container would, calls its methods as the page would and prints what
// it outjects.
package seamhost;

import torririo.core.beans.TaskAssigner;
import torririo.core.entities.Answer;
import torririo.core.entities.TaskBusinessProcess;
import torririo.core.entities.User;
import torririo.muzg.MUZG;
import torririo.portal.admin.Upload;
import torririo.portal.answer.AnswerList;
import torririo.portal.answer.Legend;
import torririo.portal.collisions.CollisionList;
import torririo.portal.stats.DateChoice;
import torririo.portal.stats.StatsDendrolog;
import torririo.portal.stats.StatsFactory;
import torririo.utils.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Out;
import org.jboss.seam.annotations.datamodel.DataModel;
import org.jboss.seam.annotations.web.RequestParameter;
import org.jboss.seam.faces.FacesMessages;
import org.jboss.seam.log.Log;

public class SeamHost {
    private static final Logger HIBERNATE_LOG = Logger.getLogger("org.hibernate");

    private static final Class<?>[] COMPONENTS = {Upload.class, MUZG.class, TaskAssigner.class, AnswerList.class,
            CollisionList.class, StatsDendrolog.class, StatsFactory.class, Legend.class};

    /**
     * The project's hibernate.cfg.xml, with the database at url where url is not null.
     */
    public static SessionFactory buildSessionFactory(String url) {
        HIBERNATE_LOG.setLevel(Level.WARNING);
        Configuration cfg = new Configuration().configure();
        if (url != null) {
            cfg.setProperty("hibernate.connection.url", url);
        }
        return cfg.buildSessionFactory();
    }

    /**
     * One request: the named values that components are injected from, and the components made.
     */
    public static class Context {
        private final Session session;
        private final Map<String, Object> values = new HashMap<>();
        private final Map<String, String> requestParameters = new HashMap<>();
        public final FacesMessages facesMessages = new FacesMessages();

        public Context(Session session) {
            this.session = session;
            values.put("session", session);
            values.put("facesMessages", facesMessages);
        }

        public void setRequestParameter(String name, String value) {
            requestParameters.put(name, value);
        }

        /**
         * The annotator of this request, found by username or created.
         */
        public User user(String username) {
            List<User> found = session.createQuery("from User u where u.username = :username")
                    .setParameter("username", username).list();
            User user = found.isEmpty() ? new User(username) : found.get(0);
            if (found.isEmpty()) {
                session.persist(user);
            }
            values.put("user", user);
            return user;
        }

        public <T> T component(Class<T> type) throws Exception {
            // Fields are injected once, when the component is made, from the values present at
            // that moment. Seam injects @In fields again before each call on a component and
            // outjects after the call.
            T component = type.getDeclaredConstructor().newInstance();
            values.put(type.getAnnotation(Name.class).value(), component);
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                In in = field.getAnnotation(In.class);
                if (in != null) {
                    field.set(component, lookup(in.value().isEmpty() ? field.getName() : in.value(), in.create()));
                }
                if (field.isAnnotationPresent(org.jboss.seam.annotations.Logger.class)) {
                    field.set(component, new Log(type.getName()));
                }
                RequestParameter parameter = field.getAnnotation(RequestParameter.class);
                String value = parameter == null ? null : requestParameters.get(parameter.value().isEmpty() ? field.getName() : parameter.value());
                if (value != null) {
                    // Only Integer and String fields are set from request parameters; Seam
                    // converts other field types too.
                    field.set(component, field.getType() == Integer.class ? Integer.valueOf(value) : value);
                }
            }
            return component;
        }

        private Object lookup(String name, boolean create) throws Exception {
            if (!values.containsKey(name) && create) {
                for (Class<?> type : COMPONENTS) {
                    if (type.getAnnotation(Name.class).value().equals(name)) {
                        return component(type);
                    }
                }
            }
            // Any missing or null value throws. Seam's @In throws only when required, which
            // defaults to true, and @In here has no required member.
            if (values.get(name) == null) {
                throw new IllegalStateException("Brak wartości do wstrzyknięcia: " + name);
            }
            return values.get(name);
        }

        /**
         * Calls every factory of the component, as a page referring to their names would.
         */
        public void runFactories(Object component) throws Exception {
            // Every @Factory method runs at once, in the unspecified order of getDeclaredMethods.
            // Seam calls a factory only when its context variable is referenced while null.
            for (Method method : component.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(Factory.class)) {
                    method.invoke(component);
                }
            }
        }

        /**
         * The values of the component's @Out and @DataModel fields, by their names.
         */
        public Map<String, Object> outjected(Object component) throws Exception {
            Map<String, Object> ret = new HashMap<>();
            // A @DataModel list is returned as it is, while Seam outjects it wrapped in a JSF
            // DataModel.
            for (Field field : component.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                String name = field.isAnnotationPresent(Out.class) ? field.getAnnotation(Out.class).value()
                        : field.isAnnotationPresent(DataModel.class) ? field.getAnnotation(DataModel.class).value() : null;
                if (name != null) {
                    ret.put(name.isEmpty() ? field.getName() : name, field.get(component));
                }
            }
            return ret;
        }
    }

    public static Object run(Context ctx, String... args) throws Exception {
        switch (args[0]) {
            case "upload":
            case "update":
                Upload upload = ctx.component(Upload.class);
                upload.setData(Files.readAllBytes(Paths.get(args[1])));
                if (args[0].equals("upload")) {
                    upload.upload();
                } else {
                    upload.update();
                }
                return upload;
            case "assign":
                TaskAssigner assigner = ctx.component(TaskAssigner.class);
                assigner.assignTo(ctx.user(args[1]));
                return assigner;
            case "answers":
                ctx.user(args[1]);
                return list(ctx, AnswerList.class, args, 2);
            case "collisions":
                return list(ctx, CollisionList.class, args, 1);
            case "stats":
                ctx.user(args[1]);
                StatsDendrolog stats = ctx.component(StatsDendrolog.class);
                ctx.runFactories(stats);
                if (args.length > 3) {
                    stats.getDateChoice().setCurrentMonth(DateChoice.Months.values()[Integer.parseInt(args[2]) - 1]);
                    stats.getDateChoice().setCurrentYear(Integer.valueOf(args[3]));
                    stats.selectDate();
                }
                return stats;
            case "globalstats":
            case "legend":
                Class<?> type = args[0].equals("legend") ? Legend.class : StatsFactory.class;
                Object component = ctx.component(type);
                ctx.runFactories(component);
                return component;
            default:
                throw new IllegalArgumentException("Nieznane polecenie: " + args[0]);
        }
    }

    private static Object list(Context ctx, Class<?> type, String[] args, int i) throws Exception {
        if (args.length > i + 1) {
            ctx.setRequestParameter("list_id", args[i]);
            ctx.setRequestParameter("page_no", args[i + 1]);
        }
        Object component = ctx.component(type);
        ctx.runFactories(component);
        if (args.length > i + 1) {
            type.getMethod("getPage").invoke(component);
        }
        return component;
    }

    static String describe(Object value) {
        if (value instanceof TaskBusinessProcess) {
            TaskBusinessProcess tbp = (TaskBusinessProcess) value;
            return tbp.getPacket().getName() + ", zdanie " + tbp.getIndex() + ", " + tbp.getTask().getSent_id() + ", " + tbp.getState();
        } else if (value instanceof Answer) {
            Answer a = (Answer) value;
            return a.getTaskBusinessProcess().getTask().getSent_id() + ", " + a.getUser() + ", " + a.getType()
                    + ", zaakceptowana: " + a.isAccepted() + ", potwierdzona: " + a.isConfirmed();
        } else if (value instanceof Pair) {
            return ((Pair<?, ?>) value).getF1() + ": " + ((Pair<?, ?>) value).getF2();
        } else if (value instanceof DateChoice) {
            return ((DateChoice) value).getCurrentMonth() + " " + ((DateChoice) value).getCurrentYear();
        } else if (value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof Number) {
            return value.toString();
        } else if (value instanceof List) {
            StringBuilder sb = new StringBuilder();
            for (Object item : (List<?>) value) {
                sb.append("\n    ").append(describe(item));
            }
            return ((List<?>) value).isEmpty() ? "(pusta lista)" : sb.toString();
        }
        return String.valueOf(value);
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Użycie: upload PLIK.zip | update PLIK.zip | assign USER | answers USER [LIST_ID PAGE_NO]"
                    + " | collisions [LIST_ID PAGE_NO] | stats USER [MIESIĄC ROK] | globalstats | legend");
            System.exit(2);
        }
        int status = 0;
        try (SessionFactory factory = buildSessionFactory(System.getProperty("portal.db.url"));
             Session session = factory.openSession()) {
            Transaction tx = session.beginTransaction();
            Context ctx = new Context(session);
            try {
                Object component = run(ctx, args);
                tx.commit();
                for (Map.Entry<String, Object> e : new java.util.TreeMap<>(ctx.outjected(component)).entrySet()) {
                    System.out.println(e.getKey() + ": " + describe(e.getValue()));
                }
            } catch (Exception ex) {
                tx.rollback();
                System.out.println("Błąd: " + (ex.getCause() != null ? ex.getCause() : ex));
                status = 1;
            }
            for (String message : ctx.facesMessages.getMessages()) {
                System.out.println("* " + message);
            }
        }
        System.exit(status);
    }
}
