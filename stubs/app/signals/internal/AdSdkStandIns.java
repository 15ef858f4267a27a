// Stand-ins for the ad SDK's internal types that the files in src/main/java/app/signals/internal
// name, so that those files compile unchanged. Nothing here loads, collects or sends anything.
package app.signals.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import java.security.GeneralSecurityException;
import java.util.concurrent.Executor;

interface aa2<T> { T a(); }
interface u92 { Object a(); }
interface vm { Object a(Object object); }
interface kj1 { Object a(Object object); }
interface f62 { }
interface g62 { }
interface pw { void u(org.json.JSONObject json); }
interface cu1 { byte[] a(byte[] data, byte[] associatedData) throws GeneralSecurityException; }
interface ht1 extends Executor { }
interface gt1<T> { }
interface mv0<T> { boolean a(mg1 request, bg1 response); gt1<T> b(mg1 request, bg1 response); }
interface kl2 { void X(jl2 event); }
interface h31 { void zza(); void a(Object obj); }
interface ms1 { gt1 a(Object object); }
interface u80 { void a(Object target); }
interface tl extends IInterface { }
interface nr { void destroy(); }

abstract class ph1 implements aa2<Context> { abstract Context b(); }
abstract class s10 implements aa2<bg1> { abstract bg1 b(); }

final class sl { static int f; }
final class rl implements tl {
  private final IBinder binder;
  rl(IBinder binder) { this.binder = binder; }
  @Override public IBinder asBinder() { return binder; }
}
final class xt { }
final class vt0 { vt0(Context context) { } }
final class zu0 { static void c(SQLiteDatabase db, String table) { } }
final class e9 { }
final class mv { }
final class du1<P> { }
final class o42 { static o42 a() { return new o42(); } }
final class yv1 { }
final class e12 implements f62 { static e12 w(b42 bytes, o42 registry) { return new e12(); } }
final class c12 {
  static y42 y() { return new y42<Object, Object>(new c12()); }
  static void C(c12 key, e12 format) { }
  static void B(c12 key) { }
}
final class xx1 { static xx1 y() { return new xx1(); } }
final class vy1 { }
final class vz1 { }
final class w02 { w02(Object unused) { } }
final class p62 { p62(Object message, String info, Object[] objects) { } }
enum l02 { UNKNOWN, UNRECOGNIZED; int f; }
enum k12 { UNKNOWN, UNRECOGNIZED; int f; }
enum xz1 { UNKNOWN_CURVE, NIST_P256, NIST_P384, NIST_P521, CURVE25519, UNRECOGNIZED }
enum yz1 { UNKNOWN, UNRECOGNIZED; static yz1 b(int value) { return value == 0 ? UNKNOWN : null; } }

abstract class fu1 {
  fu1(Class<?> keyClass) { }
  abstract Object c(f62 message) throws GeneralSecurityException;
  abstract void a(f62 message) throws GeneralSecurityException;
  abstract f62 b(b42 bytes) throws GeneralSecurityException;
}

class y42<M, B> {
  boolean h;
  Object g_3;
  y42(M message) { g_3 = message; }
  void h() { }
  Object j() { return g_3; }
}

abstract class b52<M, B> {
  static void t(Class<?> type, Object instance) { }
  static <T> T n(T instance, b42 bytes, o42 registry) { return instance; }
  Object o() { return u(5, null, null); }
  abstract Object u(int method, Object arg0, Object arg1);
}

abstract class b42 {
  static final b42 g_3 = new x32() { @Override public boolean J(b42 other, int offset, int length) { return false; } };
  abstract int s();
  abstract boolean t();
}

final class jk { void a(int trimState, long timestamp) { } }
final class ik { jk b = new jk(); }
final class bs2 { }
final class df { }
final class jx0 { }
final class xw0 { }
final class qv0 { void H0(bs2 value) { } }
final class pv0<A, B> { qv0 c = new qv0(); }
abstract class pe { abstract void r(bs2 value); }
abstract class se { abstract void r(bs2 value); }
final class nu1 { Object a; byte[] a() { return new byte[0]; } }
final class ou1<P> { nu1 b = new nu1(); }
final class px { }
final class en { static final ht1 a = Runnable::run; }
final class qa0<T> { qa0(T source, Executor executor) { } }

final class b10 { }
final class ng1 { ng1 b; }
class c10 {
  ng1 a_4 = new ng1();
  c10(b10 b10) { }
  void a() { }
  void b() { }
}
final class dz extends c10 { dz() { super(new b10()); } }
final class hy { }
final class pc0 extends Exception { }
final class qc0 { void a(boolean isSheetVisible, Context context) throws pc0 { } }
final class en2 { void U(Object error) { } }
final class v2<T> { }
final class d3 { static final v2<Boolean> n0 = new v2<>(), o0 = new v2<>(), g5 = new v2<>(); }
final class b3 { <T> T a(v2<T> flag) { return null; } }
final class it2 { static final it2 j = new it2(); final b3 f = new b3(); }
final class yn1 { yn1(Context context, Object source) { } void a(Object value) { } }

final class rj0 { }
final class rg1 { }
final class x80 { }
final class h40 { rg1 b; Bundle c; }
final class i40 { i40(h40 h40) { } }
final class g20<T> { gt1<T> c(Object value) { return null; } Object b() { return null; } }
final class iv { i40 b; x80 a_4; iv c() { return this; } g20 d() { return new g20<>(); } }
final class ht { iv t() { return new iv(); } }
abstract class ry0<T> { abstract gt1<T> c(rg1 adCouple, Bundle bundle); }

final class ym { }
final class uj0 { }
final class mk0 { }
final class p8 { }
final class mg1 { }
final class gg1 { Object a; }
final class bg1 { gg1 r; }
final class qk0 { void a() { } }
final class pz0 { pz0(wz0 owner, bg1 response, mg1 request, qk0 listener) { } }
class yr1 implements gt1<Object> { void b(Runnable runnable, Executor executor) { } }
final class mu0 {
  static gt1 a(Object value) { return new yr1(); }
  static gt1 s(gt1 future, Object function, Executor executor) { return new yr1(); }
}

final class lk { void a(Object value) { } }
final class jl2 { Object j; }
final class nb0 { Object h() { return null; } }
final class h11 { h11(nb0 future) { } }
final class e11 { h11 a; }
final class f11 { static final Object a = new Object(); }
final class g11 { g11(Object source) { } }
final class r10 { r10(mg1 request, bg1 response, Object extra) { } }
final class i11 { final i11 a = this; nb0 c(r10 request, g11 callback) { return new nb0(); } }
final class y01 { i11 d = new i11(); }
final class in { void a(Object view) { } }
final class y11 { c10 l; }

class gq1 { gq1(x12 owner) { } }
final class br1 extends gq1 { br1(x12 o) { super(o); } }
final class zt1 extends gq1 { zt1(x12 o) { super(o); } }
final class xu1 extends gq1 { xu1(x12 o) { super(o); } }
final class xv1 extends gq1 { xv1(x12 o) { super(o); } }
final class xw1 extends gq1 { xw1(x12 o) { super(o); } }
final class ux1 extends gq1 { ux1(x12 o) { super(o); } }
final class py1 extends gq1 { py1(x12 o) { super(o); } }
final class kz1 extends gq1 { kz1(x12 o) { super(o); } }
final class f02 extends gq1 { f02(x12 o) { super(o); } }
final class b12 extends gq1 { b12(x12 o) { super(o); } }
final class js1 extends gq1 { js1(x12 o) { super(o); } }
final class dt1 extends gq1 { dt1(x12 o) { super(o); } }

final class w20 { }
final class dk { }
final class v21 { }
final class n50 { }
final class w30 { w30(n50 state, bg1 config, java.util.concurrent.ScheduledExecutorService executor, ht1 sink) { } }
final class y31 { y31(String value) { } }
final class c4<T> { static <T> c4<T> a(String name, T value) { return new c4<>(); } }
final class z40 { void O(bs2 builder) { } }
final class ns2 { }
final class d60 { }
final class w10 { w10(d60 source) { } }
final class kz { }
